/*
 * Builds lazily formed log text for ConditionValidator's state and display checks. Indexes 0 and 1
 * pick fixed messages, and any other value reports missing display meta.
 */
package app.cache

class ValidatorLogMessage(
    val conditionValidator: ConditionValidator, val logs: Int) : Function0<Any> {
    override fun invoke(): Any = when (logs) {
        0 -> "PushBase_8.3.0_ConditionValidator canShowPushNotificationInCurrentState() : Check if notification can be shown in current state."
        1 -> "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Not a valid payload."
        else -> "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : required meta to display push is missing"
    }
}
