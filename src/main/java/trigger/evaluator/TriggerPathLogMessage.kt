/*
 * Formats log text that embeds a JSON trigger object from the path-building steps. The marker
 * picks the step: 0, 1 and 2 build the campaign, primary and secondary paths.
 */
package trigger.evaluator

import app.engine.TaskRouter
import org.json.JSONObject

internal class TriggerPathLogMessage(
    private val pathManager: TaskRouter,
    private val trigger: JSONObject,
    private val kindMarker: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (kindMarker) {
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildCampaignTriggeredPath() : trigger = $trigger"
            }
            1 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildPrimaryTriggeredPath() : trigger = $trigger"
            }
            2 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildSecondaryTriggeredPath() : trigger = $trigger"
            }
            // Markers 3 and above both name buildTriggerCondition. Marker 3 labels the object as
            // the primary condition, while any other value reports it as the finished, built
            // condition.
            3 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildTriggerCondition() : primaryCondition = $trigger"
            }

            else -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildTriggerCondition() : built condition $trigger"
            }
        }
    }
}
