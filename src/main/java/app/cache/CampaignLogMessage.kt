/*
 * Builds the log text for ConditionValidator's campaign checks. The logs index picks the message,
 * which ends with the payload's campaign id. Because this is a Function0, the string is only
 * formed when invoke is called, so the logger pays nothing until it needs the text.
 */
package app.cache

import campaign.data.PushPayload

class CampaignLogMessage(
    val conditionValidator: ConditionValidator,
    val pushPayload: PushPayload,
    val logs: Int) : Function0<Any> {
    /**
     * Indexes 0 to 4 map to fixed messages. Any other value, negative ones included, falls to the
     * else branch, so 5 and -1 give the same text.
     */
    override fun invoke(): Any = when (logs) {
        0 -> "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Validating minimum display criteria, campaign-id: ${pushPayload.campaignId}"
        1 -> "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Minimum display criteria met, campaign-id: ${pushPayload.campaignId}"
        2 -> "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Checking if campaign is shown, campaign-id: ${pushPayload.campaignId}"
        3 -> "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Campaign already shown, ignoring. campaign-id: ${pushPayload.campaignId}"
        4 -> "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Campaign is not shown yet, will try to show, campaign-id: ${pushPayload.campaignId}"
        else -> "PushBase_8.3.0_ConditionValidator shouldDismissPreviousCampaign() : Checking if previous campaign should be dismissed, campaign-id: ${pushPayload.campaignId}"
    }
}
