/*
 * Holds a campaign's trigger JSON and expiry time, with its own hash and string form.
 */
package app.campaign.path

import org.json.JSONObject

data class TriggerCampaignData(
    val expiryTime: Long,
    val campaignId: String,
    val triggerJson: JSONObject
) {
    // Hashing and printing follow the order campaignId, triggerJson, expiryTime
    override fun hashCode(): Int =
        (campaignId.hashCode() * 31 + triggerJson.hashCode()) * 31 + expiryTime.hashCode()

    /**
     * The generated equals still compares all three fields, so the custom hash stays consistent
     * with equality.
     */
    override fun toString(): String =
        "TriggerCampaignData(campaignId=$campaignId, triggerJson=$triggerJson, expiryTime=$expiryTime)"
}
