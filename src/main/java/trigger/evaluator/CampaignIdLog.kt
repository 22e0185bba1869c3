/*
 * Lazily produces a log message about one campaign id. The message is chosen by a numeric id, and
 * its text is built only when the logger calls invoke().
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class CampaignIdLog(
    private val handler: CampaignEvaluator,
    private val campaignId: String,
    private val id : Int) : Function0<String> {
    override fun invoke(): String {
        // Ids 0, 1 and 2 map to the has-not check and to the primary and secondary condition
        // steps. Any other id, including negatives, yields the job-scheduled message.
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : campaignId = $campaignId"
            }
            1 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : campaignId = $campaignId"
            }
            2 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForSecondaryCondition() : campaignId = $campaignId"
            }
            else -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler scheduleHasNotJob() : job scheduled for $campaignId"
            }
        }
    }
}
