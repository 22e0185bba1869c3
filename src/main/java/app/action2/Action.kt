package app.action2

import actions.ActionType

/**
 * Each **action** in sdk has a corresponding action class.
 * This class encapsulates all the metadata of this action.
 */
internal abstract class Action(val actionType: ActionType) {

    /**
     * Subclasses replace this with their own fields and leave out the action type.
     */
    override fun toString(): String {
        return "Action(actionType=$actionType)"
    }
}
