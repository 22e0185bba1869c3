/*
 * Pairs an event name with its JSON attributes.
 */
package app.campaign.path

import org.json.JSONObject

data class EnrichedEvent(
    val name: String,
    val attributes: JSONObject
)
