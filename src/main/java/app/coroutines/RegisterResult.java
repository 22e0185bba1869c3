/*
 * Four result constants for a register attempt, with no behavior attached.
 */
package app.coroutines;

public enum RegisterResult {
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
