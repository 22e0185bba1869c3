/*
 * Immutable record pairing a row id and batch id with a JSON payload.
 */
package app.inapp

import org.json.JSONObject

internal data class TestInAppBatchEntity(
    val id: Long,
    val payload: JSONObject,
    val batchId: String
)
