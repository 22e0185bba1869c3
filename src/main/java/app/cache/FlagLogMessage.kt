/*
 * Builds lazily formed log text that reports a ConditionValidator yes/no result. Indexes 0 to 2
 * pick a fixed check, and any other value picks the persistence check; each message ends with FUNC
 * as true or false.
 */
package app.cache

class FuncLogMessage(
    val conditionValidator: ConditionValidator, val FUNC: Boolean, val logs: Int) : Function0<Any> {
    override fun invoke(): Any = when (logs) {
        0 -> "PushBase_8.3.0_ConditionValidator isTemplateSupported() : isTemplateSupported? $FUNC"
        1 -> "PushBase_8.3.0_ConditionValidator isTemplateUpdateRequired() : is template update required? $FUNC"
        2 -> "PushBase_8.3.0_ConditionValidator shouldDismissPreviousCampaign() : should previous campaign be dismissed? $FUNC"
        else -> "PushBase_8.3.0_ConditionValidator shouldMakeNotificationPersistent() : should make notification persistent? $FUNC"
    }
}
