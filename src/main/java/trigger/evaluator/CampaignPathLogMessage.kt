/*
 * Supplies fixed log strings for the campaign path-building steps, picking one by an integer
 * marker each time invoke() is called. The text never includes the path manager or any runtime
 * value.
 */
package trigger.evaluator

import app.engine.TaskRouter

internal class CampaignPathLogMessage(
    private val pathManager: TaskRouter,
    private val kindMarker: Int,
) : Function0<Any?> {
    /**
     * Markers 0 to 13 each select one step message. Any other value, negatives included, falls to
     * the resetCampaignNodes text, so a new marker needs its own branch above the else.
     */
    override fun invoke(): String {
        return when (kindMarker) {
            // Markers 0, 4, 5, 10 and 11, like the default, give only the step name ending in a
            // colon, with nothing after it.
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager appendTwoPathsWithAndOperator() : "
            }
            // Markers 1 and 2 tell which operand of the AND append was empty: 1 the second path, 2
            // the first.
            1 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager appendTwoPathsWithAndOperator() : second path is empty"
            }
            2 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager appendTwoPathsWithAndOperator() : first path is empty"
            }
            // Logged when a campaign path is built with no secondary condition.
            3 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildCampaignTriggeredPath() : no secondary condition available"
            }
            4 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildPrimaryTriggeredCondition() : "
            }
            5 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildSecondaryTriggeredCondition() : "
            }
            6 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildSecondaryTriggeredCondition() : returning single node filters"
            }
            7 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildSecondaryTriggeredPath() : trigger is of type event"
            }
            // Markers 8 and 9 trace buildTriggerCondition: 8 for an empty campaign path, giving an
            // empty object, 9 when a secondary condition is added.
            8 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildTriggerCondition() : campaign path is empty returning empty object"
            }
            9 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildTriggerCondition() : adding secondary condition"
            }
            10 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getFilterObject() : "
            }
            11 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : "
            }
            // Markers 12 and 13 split getSecondaryNodeFilters on whether a next node exists: 12
            // returns the filter object, 13 goes on to the next nodes' filters.
            12 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : next node is empty, returning filter object"
            }
            13 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : building next nodes filters"
            }

            else -> { "TriggerEvaluator_1.3.0_CampaignPathManager resetCampaignNodes() : " }
        }
    }
}
