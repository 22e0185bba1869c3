/*
 * Immutable record of one campaign event: row id, campaign id, time and details text.
 */
package app.inapp

internal data class TestInAppEventEntity(
    val id: Long,
    val campaignId: String,
    val time: Long,
    val details: String
)
