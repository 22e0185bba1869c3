/*
 * Tracks one campaign's event path, expiry, primary event time, secondary-condition window, job id
 * and last primary event; several fields are var so they can be updated in place.
 */
package app.campaign.path

import app.model.Event

data class CampaignPathInfo(
    val campaignModule: CampaignChannel,
    val campaignId: String,
    var campaignExpiryTime: Long,
    val campaignPath: Set<EventNode>,
    var primaryEventTime: Long,
    val allowedDurationForSecondaryCondition: Long,
    var jobId: Int,
    var lastPerformedPrimaryEvent: Event?
)
