/*
 * Builds a log line when invoked, describing a campaign payload being processed on either the
 * failed-campaign path or the server-error path, as chosen by messageType.
 */
package inapp.cache

import payload.CampaignPayload
import kotlin.jvm.functions.Function0

class CampaignsProcessingLog(private val inAppRepository: InAppRepository,private val campaignPayload: CampaignPayload,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
        return when (messageType) {
            // The size comes first, then a newline and the list's string form; 0 picks the
            // failed-campaigns text and any other value the server-error text.
            0 -> "InApp_8.6.0_InAppRepository processFailedCampaigns() : processing campaigns " +
                    "server. Size: ${campaignPayload.campaigns.size}, \n" +
                    "campaigns: ${campaignPayload.campaigns}"
            else -> "InApp_8.6.0_InAppRepository processServerErrorCampaigns() : processing campaigns " +
                    "server. Size: ${campaignPayload.campaigns.size}, \n" +
                    "campaigns: ${campaignPayload.campaigns}"
        }
    }
}
