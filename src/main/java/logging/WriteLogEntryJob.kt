/*
 * Writes one log entry through LogFileManager when logging is enabled and sendLogEntry accepts the
 * config.
 */
package logging

import logfile.LogFileManager

class WriteLogEntryJob(private val logger: HyperLogger, private val message: String) {

    suspend fun run() {
        if (!logger.enabled) return

        if (LogFileManager.getInstance().sendLogEntry(logger.hyperLoggerConfig)) {
            LogFileManager.getInstance().writeLogEntry(message)
        }
    }
}
