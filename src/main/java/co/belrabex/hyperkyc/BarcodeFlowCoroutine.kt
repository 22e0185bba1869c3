/*
 * Runs one barcode capture step for a web-core activity and reports its outcome back through the
 * activity's sendBarcodeResponse. run either replays a result kept by the low-memory state handler
 * or starts a fresh capture through HyperSnapBridge. Any throw on either path is caught by
 * runCatching and turned into an error response, so the caller gets a Result while the activity
 * still receives a reply.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.BarcodeNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class BarcodeFlowCoroutine(private val activity: HKWebCoreActivity, private val capture: WorkflowUIState.BarcodeCapture) {
    suspend fun run(scope: CoroutineScope): Result<Unit> {
        scope.log("startBarcodeFlow() called")
        return runCatching {
            val stateHandler = activity.mainVM.lowMemoryStateHandler
            // The active flag is cleared before retrieval, so a failed restore is not retried and
            // a later run takes the fresh-capture path instead.
            if (stateHandler.active) {
                // Restore the barcode result saved by the low-memory state handler.
                stateHandler.active = false
                // The inner scope only supplies the logging tag; any throw from retrieval,
                // including a saved HVException, reaches onFailure below.
                val jsonData = coroutineScope {
                    RetrieveStateCoroutine(
                        stateHandler,
                        capture.tag
                    )(this)
                }
                activity.sendBarcodeResponse(BarcodeNativeResponse(response = jsonData.toString()))
            } else {
                val response = HyperSnapBridge.startBarcodeFlow(activity, capture)
                activity.sendBarcodeResponse(BarcodeNativeResponse(response = response.toString()))
            }
        }.onFailure { t ->
            scope.logE("startBarcodeFlow() onFailure called with: t = [$t]")
            // Failures other than HVException are reported with code 104 and no message.
            var errorMessage: String? = null
            var errorCode = 104
            var isOperationCancelledError = false

            // Handle specific error types
            if (t is HVException) {
                val error = t.error
                errorMessage = error?.errorMessage
                errorCode = error?.errorCode ?: 104
                // Error code 3 marks a cancellation: for example, code 3 keeps errorCode 3 and
                // sets the flag, skipping the mapping below.
                isOperationCancelledError = error?.errorCode == 3
                if (!isOperationCancelledError) {
                    errorMessage = errorMessage ?: error?.errorMessage
                    // Other codes pass through HyperKycError.mapIfRequired, and a null error keeps
                    // the 104 fallback.
                    errorCode = error?.let {
                        HyperKycError.mapIfRequired(error.errorCode)
                    } ?: 104
                }
            }
            // Error responses set only the error, errorCode and cancel flag, and carry no response
            // payload.
            activity.sendBarcodeResponse(
                BarcodeNativeResponse(
                    error = errorMessage, errorCode = errorCode,
                    isOperationCancelledError = isOperationCancelledError
                )
            )
        }
    }
}
