/*
 * Formats log text that embeds an enriched event through its string form, with the marker choosing
 * the step: 0 for marking primary nodes, 1 for marking secondary nodes, and any other value for
 * resetting non-matching primary events.
 */
package trigger.evaluator

import app.campaign.path.EnrichedEvent
import app.engine.TaskRouter

internal class EventLogMessage(
    pathManager: TaskRouter,
    private val event: EnrichedEvent,
    private val kindMarker: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (kindMarker) {
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingPrimaryNodesForEvent() : event = $event"
            }
            1 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : event = $event"
            }

            else -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager resetNonMatchingPrimaryEvent() : event = $event"
            }
        }
    }
}
