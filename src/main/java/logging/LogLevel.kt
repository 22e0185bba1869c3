/*
 * Severity attached to a log entry: debug detail or an error.
 */
package logging

enum class LogLevel { DEBUG, ERROR }
