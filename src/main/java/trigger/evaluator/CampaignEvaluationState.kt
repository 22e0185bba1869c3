/*
 * Holds the per-instance evaluation state: an active flag, primary and secondary node sets, full
 * paths and node states keyed by campaign id, and the ids already evaluated, all kept in insertion
 * order.
 */
package trigger.evaluator

import inapp.CampaignEvaluationListener
import sdk.core.model.SdkInstance
import java.util.LinkedHashMap
import java.util.LinkedHashSet

internal class CampaignEvaluationState(
    val sdkInstance: SdkInstance,
    val campaignEvaluationListener: CampaignEvaluationListener
) {
    var isActive: Boolean = false
    val primaryNodesByCampaign = LinkedHashMap<String, Set<String>>()
    /**
     * Unlike the primary sets, secondary node sets may hold null entries.
     */
    val secondaryNodesByCampaign = LinkedHashMap<String, Set<String?>>()
    val campaignPathsById = LinkedHashMap<String, FullCampaignPath>()
    val evaluatedCampaignIds = LinkedHashSet<String>()
    val nodeStatesByCampaign = LinkedHashMap<String, MutableMap<String, CampaignNode>>()
}
