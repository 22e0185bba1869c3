/*
 * An action subtype carrying a nullable key-value map; its string form shows only the map, not the
 * action type.
 */
package app.action2

import actions.ActionType

/**
 * Custom action carrying key-value pairs.
 */
internal class CustomAction(action: ActionType, val keyValuePairs: HashMap<String, Any>?) : Action(action) {
    override fun toString(): String {
        return "CustomAction(keyValuePairs=$keyValuePairs)"
    }
}
