/*
 * Builds tagged log text about one payload's campaignId. Type 0 is for a shown in-app, type 1 for
 * adding it to the scheduled cache, and any other type for a failed scheduling attempt.
 */
package inapp

import campaign.CampaignPayload

internal class ScheduleInAppLog(private val inAppController: InAppController, private val data: CampaignPayload, private val logType: Int) :
    () -> String {
    override fun invoke() = buildString {
        append(inAppController.tag)
        when (logType) {
            0 -> {
                append(" onInAppShown() : ${data.campaignId}")
            }

            1 -> {
                append(" scheduleInApp(): Add campaignId: ")
                append(data.campaignId)
                append(" to scheduled in-app cache")
            }

            else -> {
                append(" scheduleInApp(): Unable to schedule an in-app campaign for campaignId: ${data.campaignId}")
            }
        }
    }
}
