/*
 * Builds the log text for cancelScheduledCampaign(). Type 0 announces the attempt to cancel the
 * delayed in-app task, and any other type reports success. Both end with the payload's campaign
 * id.
 */
package inapp

internal class CancelCampaignLog(
    private val inAppController: InAppController,
    private val campaignPayload: CampaignData,
    private val logType: Int,
) : () -> String {
    override fun invoke() = when (logType) {
        0 -> "${inAppController.tag} cancelScheduledCampaign()" + ": Will try to cancel delayed in-app task for campaignId:" +
            " ${campaignPayload.payload.campaignId}"

        else -> "${inAppController.tag} cancelScheduledCampaign()" + ": Successfully cancelled delayed in-app task for campaignId:" +
            " ${campaignPayload.payload.campaignId}"
    }
}
