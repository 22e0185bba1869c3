/*
 * Result of building a batch: an optional JSON batch plus its dropped and batched events.
 */
package app.sync

import org.json.JSONObject

data class BatchCreationMeta(
    val batch: JSONObject?,
    val droppedEvents: ArrayList<CoreSyncEvents>,
    val batchedEvents: List<CoreSyncEvents>,
)
