package app.action2

import actions.ActionType
import actions.NavigationType

/**
 * Navigation action holding the navigation type, its URL and optional key-value pairs.
 */
internal class NavigationAction(action: ActionType, val navigationType: NavigationType, val navigationUrl: String, val keyValuePairs: HashMap<String, Any>?) : Action(action) {
    /**
     * Quoting the URL keeps an empty or padded URL visible. Null pairs print as "null".
     */
    override fun toString(): String {
        return "NavigationAction(navigationType=$navigationType, navigationUrl='$navigationUrl', keyValuePairs=$keyValuePairs)"
    }
}
