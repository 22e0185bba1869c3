/*
 * Builds, only when the logger invokes it, the log line for an evaluator step about one enriched
 * event. The id chosen at construction picks one of three messages.
 */
package trigger.evaluator

import app.sdk.core.EnrichedEvent
import kotlin.jvm.functions.Function0

class CampaignEventLog(private val handler: CampaignEvaluator, private val event: EnrichedEvent, private val id: Int) : Function0<String> {
    override fun invoke(): String {
        // Id 0 names the pending-event pass and 1 the start of event handling. Every other id,
        // negatives included, gives the completion message.
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluatePendingEventsAndCampaigns() : processing $event"
            }
            1 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onEventPerformed() : event = $event"
            }
            else -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onEventPerformed() : $event evaluation completed"
            }
        }
    }
}
