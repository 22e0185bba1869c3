/*
 * Keeps the in-app campaigns currently shown in an app-wide singleton: a synchronized list, an
 * optional current campaign, and on TV devices the view of each campaign by id.
 * getAllVisibleInAppForInstance merges the current and listed campaigns into one map keyed by id.
 */
package inapp.cache

import android.content.Context
import android.widget.RelativeLayout
import campaign.InAppCampaign
import inapp.VisibleInAppsLog
import sdk.SdkInstance
import app.moengage.PermissionUtils
import java.util.Collections
import java.util.LinkedHashMap

/**
 * This class contains logic for storing the currently shown campaigns.
 *
 */
object VisibleCampaignCache {

    val visibleCampaigns: MutableList<InAppCampaign> = Collections.synchronizedList(mutableListOf())
    // this map stores the views of visible campaigns by campaign id.
    val campaignViews: MutableMap<String, RelativeLayout> = Collections.synchronizedMap(mutableMapOf())

    var currentCampaign: InAppCampaign? = null

    fun cacheVisibleCampaignViewInRequired(
        sdkInstance: SdkInstance,
        context: Context,
        campaignId: String,
        view: RelativeLayout
    ) {
        sdkInstance.logger.log(message = StaticLogMessage.visibleCheckLog)

        // Views are cached only on TV; on other devices the call logs and returns without storing
        // anything.
        if (!PermissionUtils.isTv(context)) {
            sdkInstance.logger.log(message = StaticLogMessage.tvCheckLog)
            return
        }

        // A second view for the same campaign id replaces the first.
        campaignViews[campaignId] = view
    }

    fun getAllVisibleInAppForInstance(sdkInstance: SdkInstance): LinkedHashMap<String, InAppCampaign> {
        sdkInstance.logger.log(message = StaticLogMessage.visibleInAppLog)
        val totalCampaigns = LinkedHashMap<String, InAppCampaign>()
        // The current campaign is inserted first so it heads the order; a listed campaign with the
        // same id overwrites the value, but LinkedHashMap keeps the original position. Example:
        // current A and list [B, A] give keys A, B, with A's value taken from the list.
        currentCampaign?.let {
            totalCampaigns[it.campaignId] = it
        }
        visibleCampaigns.forEach {
            totalCampaigns[it.campaignId] = it
        }
        sdkInstance.logger.log(message = VisibleInAppsLog(totalCampaigns))
        return totalCampaigns
    }

}
