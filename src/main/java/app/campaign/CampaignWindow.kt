/*
 * Groups a list of campaigns with a start and end time.
 */
package app.campaign

class CampaignWindow(
    val campaigns: List<*>,
    val startTime: Long,
    val endTime: Long
)
