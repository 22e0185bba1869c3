/*
 * Holds a campaign failure's numeric code, message and whether parsing failed.
 */
package app.campaign

data class CampaignError(
    val code: Int,
    val message: String,
    val hasParsingException: Boolean
)
