/*
 * Ends the flow and hands a result back to the launching screen. It first runs the session-ending
 * action on the IO dispatcher, then logs the end event and builds a result from the status, error
 * fields and extra data. The result is serialized with the activity's Gson and sent back through
 * an Intent, as a cache-file path when the write succeeds or as the object itself otherwise,
 * before the activity finishes.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.HyperLogger

internal class FinishWithResultSuspend(
    private val status: String,
    private val activity: HKWebCoreActivity,
    private val errorCode: Int?,
    private val errorMsg: String?,
    private val extraData: Map<String, String>
) {

    suspend fun invoke() {
        // withContext suspends until the session-ending work completes, so the result is built
        // only after the session has ended.
        withContext(Dispatchers.IO) {
            EndBelveRaSessionAction(this).endSession()
        }
        AnalyticsLogger.logUserSessionEndEvent(status)
        val sessionState = activity.hyperKycConfig
        val transactionId = sessionState.transactionId
        HyperLogger.d(
            message = "finish() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg"
        )
        val intent = Intent()
        HyperLogger.d(
            message = "getHyperKycResult() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg"
        )
        val hyperKycResult = HyperKycResult(status, transactionId, HyperKycData(extraData), errorCode, errorMsg)
        val hyperKycResultJson = activity.webCoreVM.gson.toJson(hyperKycResult)
        // Large results go to a cache file; the intent then only carries the file path
        val hyperKycResultFilePath = CacheFileWriter.writeToCache(
            activity,
            "hv/temp/results/",
            "hyperKycResult_cacheFilePath",
            hyperKycResultJson
        )
        // A null path means the cache write did not produce a file, so the result object itself is
        // put in the Intent instead.
        if (hyperKycResultFilePath != null) {
            intent.putExtra(
                "hyperKycResult_cacheFilePath",
                hyperKycResultFilePath
            )
        } else {
            intent.putExtra("hyperKycResult", hyperKycResult)
        }

        // The log folder is kept only when the status is "error"; any other status deletes it.
        if (status != "error") {
            HyperLogger.getInstance().deleteLogFolder(activity.filesDir)
        }
        // RESULT_OK is set for every status, including "error", so the outcome is carried only in
        // the result payload.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
