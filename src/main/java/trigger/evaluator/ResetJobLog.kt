/*
 * Provides three lazily built log lines for path resets and has-not job scheduling, chosen by id.
 * Ids other than 0 and 1 give the bare scheduling prefix.
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class ResetJobLog(private val handler: CampaignEvaluator, private val id: Int) : Function0<String> {
    override fun invoke(): String {
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler resetCampaignPath() : path reset completed"
            }
            1 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler scheduleHasNotJob() : can't schedule job with id as -1"
            }
            else -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler scheduleHasNotJob() : "
            }
        }
    }
}
