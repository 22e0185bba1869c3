/*
 * Runs the barcode capture step and records its outcome. Normally it launches capture through
 * HyperSnapBridge. When the low-memory handler is active, it instead recovers a saved result
 * through RetrieveStateCoroutine. It then stores qr and status in the view model and moves the
 * flow forward. Any failure except cancellation is logged and passed to processHVBridgeError, and
 * the Result is returned either way.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

class StartBarcodeFlowCoroutine(
    private val activity: HKMainActivity,
    private val activeScreen: WorkflowUIState.BarcodeCapture
) {

    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        scope.log("startBarcodeFlow() called")
        val result = runCatching {
            val data: JSONObject

            if (!activity.mainVM.lowMemoryStateHandler.active) {
                data = HyperSnapBridge.startBarcodeFlow(activity, activeScreen)
            } else {
                // The flag is reset before retrieval, so the next call launches capture again even
                // if this retrieval throws.
                activity.mainVM.lowMemoryStateHandler.active = false
                val transactionStore = activity.mainVM.lowMemoryStateHandler
                val tag = activeScreen.tag
                data = coroutineScope {
                    RetrieveStateCoroutine(transactionStore, tag)(this)
                }
            }
            // org.json's getString throws if "qr" or "status" is missing, which lands in the
            // failure path with code 104.
            activity.mainVM.updateBarcodeData(activeScreen.tag, data.getString("qr"), data.getString("status"), data)
            HKMainActivity.flowForwardOrFinish(activity)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // Cancellation is rethrown so that runCatching does not hide coroutine cancellation
            // from the caller.
            if (error is CancellationException) throw error
            scope.logE("startBarcodeFlow() onFailure called with: t = [$error]")

            // 104 is used when the failure carries no HVError
            val errorCode = when (error) {
                is HVException -> error.error?.errorCode ?: 104
                else -> 104
            }

            val message = when (error) {
                is HVException -> error.error?.errorMessage
                else -> null
            }

            activity.processHVBridgeError(
                "startBarcodeFlow", error, errorCode, message
            )
        }
        // The caller gets the same Result, so a failure is both reported above and returned.
        return result
    }

}
