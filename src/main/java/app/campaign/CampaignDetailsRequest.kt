/*
 * Bundles a campaign id with optional secondary id, targets, payload type and source, plus a
 * device type, on top of a base request.
 */
package app.campaign

import app.network.BaseRequest
import app.data.CampaignRequestData
import app.model.DeviceType
import app.source.SourceType

class CampaignDetailsRequest(
    baseRequest: BaseRequest,
    val campaignId: String,
    val secondaryId: String?,
    val targets: Set<String>?,
    val payloadType: CampaignRequestData?,
    val sourceType: SourceType?,
    val deviceType: DeviceType
) : BaseRequest(baseRequest)
