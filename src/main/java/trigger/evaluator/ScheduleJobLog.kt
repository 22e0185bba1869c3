/*
 * Builds one fixed-format log line with the job id, campaign id and duration of a scheduled
 * has-not job, only when invoked.
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class ScheduleJobLog(private val handler: CampaignEvaluator, private val jobId : Int, private val campaignId: String,
                     private val duration : Long) : Function0<String> {
    override fun invoke(): String {
        return "TriggerEvaluator_1.3.0_CampaignHandler scheduleHasNotJob() : jobId = $jobId, campaignId = $campaignId, duration = $duration"
    }
}
