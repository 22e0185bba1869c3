package inapp

import kotlin.jvm.internal.Lambda

/**
 * Log message generator for triggered campaign operations in the TriggeredInAppHandler.
 *
 * This class provides log message strings for triggered campaign-related events:
 * - getTriggerCampaignsForCampaignIDs() (messageId == 0)
 * - getTriggerCampaignsForCampaignIdsInSortedOrder() (any other messageId)
 *
 * @property handler The CampaignEvaluationListener instance that generated the log message
 * @property campaignIds The set of campaign IDs being processed
 * @property messageId The identifier for the message to generate
 */
internal class TriggerCampaignsLogMessage(
    private val handler: CampaignEvaluationListener,
    private val campaignIds: Set<String>,
    private val messageId: Int
) : Lambda<Any>(0), Function0<Any> {
    /**
     * The set is printed through its toString, for example "[a, b]". Any id other than 0 gives the
     * sorted-order method text.
     */
    override fun invoke(): Any {
        when (messageId) {
            0 -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIDs() : $campaignIds"
            }

            else -> {
                return "InApp_8.6.0_TriggeredInAppHandler getTriggerCampaignsForCampaignIdsInSortedOrder() : $campaignIds"
            }
        }
    }
}
