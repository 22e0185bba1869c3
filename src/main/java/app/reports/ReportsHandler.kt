/*
 * Uploads the stored event batches for one SDK instance and records what happens to failed ones.
 * syncBatches holds a lock while it repeatedly reads pending batches. It prepares each batch,
 * attaches meta, sends it and deletes it on success. The first failure goes to handleFailedBatch
 * and ends the sync. That method either drops the batch, or records it as the last failed batch
 * and deletes it, or increments its retry count and status history. The last-failed record rides
 * on the next batch sent and is cleared once that batch succeeds.
 */
package app.reports

import android.content.Context
import app.batch.BatchMeta
import app.components.SdkComponents
import app.core3.NetworkFlags
import app.data.BatchData
import app.model.SdkInstance
import app.network.NetworkResponse
import app.sync.SyncRequestConfig
import app.sync2.SyncRepository
import app.task.Task2
import app.utils.CoreUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sdk.core.handler.SdkCoreHandler

internal class ReportsHandler(val sdkInstance: SdkInstance) {

    val tag = "Core_ReportsHandler"

    val cache = AnalyticsTracker(sdkInstance)
    /**
     * Held for the whole of syncBatches, so overlapping calls on the same handler run one after
     * another.
     */
    private val lock = Any()

    /**
     * Edits the batch payload's meta object in place, so the request sent afterwards carries these
     * fields.
     */
    fun attachBatchMeta(
        batch: BatchData,
        appState: String,
        triggerPoint: SyncTrigger?,
        lastFailedBatch: String?
    ) {
        try {
            sdkInstance.logger.log(message = { "$tag attachBatchMeta() : " })
            // If the payload has no meta object this throws and is logged, and none of the fields
            // are added.
            val meta = batch.payload.getJSONObject("meta")
            meta.put("appState", appState)
            triggerPoint?.also { meta.put("t_p", it.type) }
            // Retry fields are written only for retried batches. r_r holds the JSON array text
            // built by handleFailedBatch.
            if (batch.retryCount > 0) {
                meta.put("r_c", batch.retryCount)
                meta.put("r_r", batch.retryReason)
            }
            // lastFailedBatch must be JSON object text. A parse failure is caught after the
            // earlier fields were already written.
            lastFailedBatch?.also { meta.put("l_b", JSONObject(it)) }
        } catch (t: Throwable) {
            sdkInstance.logger.log(level = 1, t = t, message = { "$tag attachBatchMeta() : Failed to attach appState." })
        }
    }

    internal fun performSync(context: Context, syncTrigger: SyncTrigger?) {
        sdkInstance.logger.log(message = { "$tag performSync(): will open connection." })
        openConnection(context)
        scheduleInteractionSync(context, syncTrigger)
    }

    fun openConnection(context: Context) {
        try {
            sdkInstance.logger.log(message = { "$tag openConnection() : Trying to open new Connection" })
            val components = SdkComponents.getComponents(context, sdkInstance)
            cache.updateConfig(context, components.config)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(level = 1, t = throwable, message = { "$tag openConnection() : Failed to open connection." })
        }
    }

    /**
     * JSONArray(retryReason) throws JSONException when the stored reason is not JSON array text.
     * Nothing catches it here, so it reaches the caller.
     */
    @Throws(JSONException::class)
    internal fun handleFailedBatch(
        networkResponse: NetworkResponse,
        batch: BatchData,
        batchMeta: BatchMeta,
        syncRepository: SyncRepository
    ) {
        sdkInstance.logger.log(message = { "$networkResponse" })
        val statusCode = networkResponse.statusCode
        when {
            // Status 1000 returns early. The batch can never be accepted, so it is deleted and
            // later batches are not held back by it.
            statusCode == 1000 -> {
                sdkInstance.logger.log(message = { "$tag handleFailedBatch() : Batch failed with invalid payload" })
                syncRepository.deleteBatch(batch)
                return
            }
            // Checked before the increment. With a max of 3, a batch fails at counts 0, 1 and 2
            // and is kept, then is dropped on its fourth failed send.
            batch.retryCount >= sdkInstance.sdkConfig.networkConfig.maxRetryCount -> {
                sdkInstance.logger.log(message = { "$tag handleFailedBatch() : Network calls failed, no more retries, deleting it" })
                // syncBatches reads this record back and attaches it as l_b to the next batch it
                // sends.
                val failedBatchData = JSONObject().apply {
                    put("b_num", batchMeta.batchNumber)
                    put("r_c", batch.retryCount)
                    put("r_r", batch.retryReason)
                }.toString()
                syncRepository.saveLastFailedBatchInfo(failedBatchData)
                syncRepository.deleteBatch(batch)
            }
            else -> {
                sdkInstance.logger.log(message = { "$batchMeta" })
                batch.retryCount += 1
                val retryReason = batch.retryReason
                sdkInstance.logger.log(message = { "$tag handleFailedBatch() : Retry reason: $retryReason, status code: $statusCode" })
                // Keeps at most five recent status codes. For example, [500,500,502,503,504]
                // followed by 429 becomes [500,502,503,504,429].
                val errorArray = JSONArray(retryReason).also {
                    if (it.length() == 5) it.remove(0)
                    it.put(statusCode)
                }
                sdkInstance.logger.log(message = { "$tag handleFailedBatch() : errorArray: $errorArray" })
                val reason = errorArray.toString()
                batch.retryReason = reason
                sdkInstance.logger.log(message = { "$batch" })
                // The updated batch stays in storage, so the next sync returns it again from
                // getPendingBatches.
                syncRepository.updateBatch(batch)
            }
        }
        sdkInstance.logger.log(message = { "$tag handleFailedBatch() : Batch failure" })
    }

    fun syncBatches(
        triggerPoint: SyncTrigger?,
        context: Context,
        shouldAuthenticateRequest: Boolean
    ): Boolean {
        synchronized(lock) {
            try {
                sdkInstance.logger.log(message = LogMessage(0, this, triggerPoint, shouldAuthenticateRequest))
                val syncRepository = SdkComponents.syncRepository(context, sdkInstance)
                val preparator = SdkCoreHandler(sdkInstance, 1)
                var batches: List<BatchData>
                var currentBatchIndex: Int
                // Pending batches are read again after each full pass, so batches stored during
                // the sync are sent too. The loop ends only when the store returns an empty list.
                while (syncRepository.getPendingBatches().also { batches = it }.isNotEmpty()) {
                    currentBatchIndex = -1
                    // Read once per pass. The closeConnection test below compares it with the
                    // batch's position in the list.
                    val batchIndex = syncRepository.getLastBatchIndex()
                    for (it in batches) {
                        currentBatchIndex++
                        var batch = it
                        batch = preparator.prepareBatch(context, batch)
                        sdkInstance.logger.log(message = { "$batch" })
                        // Connection is closed only after the last pending batch and only in background
                        val closeConnection = (batchIndex == -1L ||
                            (currentBatchIndex.toLong() == batchIndex - 1)) && !NetworkFlags.isAppForeground
                        // Example: with a last index of 3, only the batch at position 2 gets
                        // closeConnection true, and only in background. With -1, every batch in
                        // background does.
                        sdkInstance.logger.log(message = ConnectionCacheLog(this, closeConnection, currentBatchIndex, batches, batchIndex))
                        // Read for each batch. Because it is cleared after a success, only the
                        // first batch sent after a recorded failure carries l_b.
                        val lastFailedBatch = syncRepository.getLastFailedBatchInfo()
                        val appState = if (NetworkFlags.isAppForeground) "foreground" else "background"
                        // Meta must be attached before buildBatchMeta and sendReport so the sent
                        // payload includes it.
                        attachBatchMeta(batch, appState, triggerPoint, lastFailedBatch)
                        val batchMeta = preparator.buildBatchMeta(batch.payload)
                        sdkInstance.logger.log(message = { "$batchMeta" })
                        // The request id is derived by CoreUtils.requestId from the batch id,
                        // request time and unique id.
                        val response = syncRepository.sendReport(
                            CoreUtils.requestId(batchMeta.batchId + batchMeta.requestTime + syncRepository.getIdentifiers().uniqueId),
                            batch.payload,
                            SyncRequestConfig(closeConnection, shouldAuthenticateRequest)
                        )
                        sdkInstance.logger.log(message = { "$response" })
                        if (!response.isSuccess) {
                            this.handleFailedBatch(response, batch, batchMeta, syncRepository)
                            // Stops at the first failure. Later batches wait for the next sync, so
                            // batches are never sent past a failed one.
                            return false
                        }
                        if (lastFailedBatch != null) {
                            syncRepository.clearFailedBatchInfo()
                        }
                        // Deleted only after a successful response. An error before this line
                        // leaves the batch in storage to be sent again.
                        syncRepository.deleteBatch(batch)
                        syncRepository.saveLastEventSyncTime(System.currentTimeMillis())
                    }
                }
                sdkInstance.logger.log(message = { "$tag syncBatches() : Events sync complete" })
                // Reached only after the store returned no pending batches.
                return true
            } catch (t: Throwable) {
                sdkInstance.logger.log(level = 1, t = t, message = { "$tag syncBatches() : Syncing batches failed." })
            }
            // Reached only when an exception was caught above.
            return false
        }
    }

    fun scheduleInteractionSync(context: Context, trigger: SyncTrigger?) {
        try {
            sdkInstance.logger.log(message = { "$tag scheduleInteractionSync() : will schedule interaction sync" })
            // The queued runnable always passes true for shouldAuthenticateRequest.
            sdkInstance.taskManager.submit(Task2("SEND_INTERACTION_DATA", true,
                Runnable { syncBatches(trigger, context, true) }))
        } catch (t: Throwable) {
            sdkInstance.logger.log(level = 1, t = t, message = { "$tag scheduleInteractionSync() :" })
        }
    }
}
