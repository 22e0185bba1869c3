/*
 * Supplies lazily built log text for the handler and the path manager, picked by the id passed
 * first to the constructor. Ids 0 to 8 report handler steps such as deleting paths, start-up and
 * campaign updates. Ids 9 to 26 report the path manager's search for has-not events and existing
 * paths. Ids 27 and 28 plus every other id report how secondary node filters are built. Unlike the
 * other message classes here, the id comes before the handler in the argument list.
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class SimpleHandlerLog(private val id: Int, handler: Any) : Function0<String> {
    override fun invoke(): String {
        // CampaignPathTask uses 0 and 1 for deletion, 2 for an expired path and 3 for a failed
        // start-up load. CampaignUpdateTask uses 4 for a failed removal and 5 to 8 for the update
        // pass.
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler deleteAllCampaignPaths() : campaigns deleted"
            }
            1 -> {
                // Ids 1, 3, 4 and 8 end after the colon. In the tasks shown they are logged
                // together with the caught Throwable, which carries the detail.
                return "TriggerEvaluator_1.3.0_CampaignHandler deleteAllCampaignPaths() : "
            }
            2 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onSdkInitialised() : secondary path expired"
            }
            3 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onSdkInitialised() : "
            }
            4 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler removeNonActiveCampaign() : "
            }
            5 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation() : campaign not available, will add to evaluation list"
            }
            6 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation() : campaign added in evaluation list"
            }
            7 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation() : all campaign added to list"
            }
            8 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation() : "
            }
            9 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesContainHasNotEvent() : "
            }
            10 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesContainHasNotEvent() : no nodes available, returning false"
            }
            11 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesContainHasNotEvent() : event type hasNot, returning true"
            }
            12 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesContainHasNotEvent() : no hasNot event found"
            }
            13 -> {
                // Ids 13 and 17 return identical text, as do 21 and 26, so those pairs cannot be
                // told apart from the log line alone.
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : path found for secondary events"
            }
            14 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : eventType hasNotExecuted"
            }
            15 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : node matched, checking for other path if any"
            }
            16 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : proceeding with next nodes as trigger point is scheduled job"
            }
            17 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : path found for secondary events"
            }
            18 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : no path exist"
            }
            19 -> {
                // Ids 19 to 22 trace the walk over primary nodes: start, no match, match and a
                // path found with primary events only. Ids 23 to 26 do the same for secondary
                // nodes.
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : processing primary node"
            }
            20 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : node not matched, continue with next primary node"
            }
            21 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : node matched, checking for next nodes"
            }
            22 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : path found with primary events only"
            }
            23 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : processing secondary node"
            }
            24 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : eventType hasExecuted"
            }
            25 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : node not matched checking for other path"
            }
            26 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager doesPathExistForCampaign() : node matched, checking for next nodes"
            }
            27 -> {
                // Ids 27 and 28 and the fallback name the three outcomes of building secondary
                // node filters: a single next node, appending to the last operator, or building an
                // and operator.
                return "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : single next node"
            }
            28 -> {
                return "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : directly appending to last filter operator"
            }
            else -> {
                // Any id outside 0 to 28, negatives included, returns this and-operator message.
                return "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : no filter operator available, building and operator"
            }
        }
    }
}
