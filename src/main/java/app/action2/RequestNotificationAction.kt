package app.action2

import actions.ActionType

/**
 * Request notification action holding its request count.
 */
internal class RequestNotificationAction(action: ActionType, val requestCount: Int) : Action(action) {
    /**
     * Only the count is printed, not the action type.
     */
    override fun toString(): String {
        return "RequestNotificationAction(requestCount=$requestCount)"
    }
}
