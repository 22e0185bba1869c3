package inapp

import kotlin.jvm.internal.Lambda

/**
 * Log message generator for getTriggerCampaignsForCampaignIDs() in the TriggeredInAppHandler.
 *
 * @property handler The CampaignEvaluationListener instance that generated the log message
 * @property campaignId The ID of the campaign being processed
 * @property messageId The identifier for the message to generate:
 *   - 0: Campaign fetched from cache
 *   - 1: Campaign not available in cache, trying storage
 *   - 2: Campaign fetched from storage
 *   - 3: Campaign not found
 *   - other: Adding campaign to list
 */
internal class TriggerCampaignCacheLogMessage(
    private val handler: CampaignEvaluationListener,
    private val campaignId: String,
    private val messageId: Int
) : Lambda<Any>(0), Function0<Any> {
    /**
     * Ids 0 to 3 follow the lookup order: cache hit, cache miss, storage hit, not found. Any other
     * id gives the "adding to list" text. Only campaignId and messageId are read.
     */
    override fun invoke(): Any {
        when (messageId) {
            0 -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : $campaignId fetched from cache"
            }

            1 -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : $campaignId not available in cache, trying to fetch from storage"
            }

            2 -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : $campaignId fetched from storage"
            }

            3 -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : $campaignId not found"
            }

            else -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : adding $campaignId to list"
            }
        }
    }
}
