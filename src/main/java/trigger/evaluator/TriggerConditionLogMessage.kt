/*
 * Formats log text showing a JSON array of filters used in building a condition. Marker 0 labels
 * the primary condition and any other marker the secondary one, and the array is rendered as it
 * stands when invoke() runs.
 */
package trigger.evaluator

import app.engine.TaskRouter
import org.json.JSONArray

internal class TriggerConditionLogMessage(
    private val pathManager: TaskRouter,
    private val filters: JSONArray,
    private val kindMarker: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (kindMarker) {
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildPrimaryTriggeredCondition() : filters = $filters"
            }
            
            else -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildSecondaryTriggeredCondition() : filters = $filters"
            }
        }
    }
}
