/*
 * Formats the log line for a has-not job id. Id 0 reports the next job id, and any other id
 * reports the job about to be scheduled or updated.
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class JobIdLog(private val handler: CampaignEvaluator, private val jobId: Int, private val id: Int)
 : Function0<String> {
    override fun invoke(): String {
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler getAndUpdateNextHasNotJobId() : nextJobId = $jobId"
            }
            else -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onPrimaryNodeMatched() : job to be schedule or update $jobId"
            }
        }
    }
}
