/*
 * Supplies log text for a stored campaign path; CampaignPathTask logs it with id 0 while loading
 * paths at start-up.
 */
package trigger.evaluator

import app.campaign.path.CampaignPathInfo
import kotlin.jvm.functions.Function0

class CampaignPathLog(handler: Any, private val campaignPath: CampaignPathInfo, private val id : Int) :
    Function0<String> {
    override fun invoke(): String {
        // Id 0 prints the whole path through its string form, while any other id prints only its
        // campaign id.
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onSdkInitialised() : processing $campaignPath"
            }
            else -> {
                return "TriggerEvaluator_1.3.0_CampaignModuleCache addCacheForCampaignPath() : ${campaignPath.campaignId}"
            }
        }
    }
}
