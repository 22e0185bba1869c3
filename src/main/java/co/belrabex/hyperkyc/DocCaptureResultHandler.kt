/*
 * Turns the document-capture SDK's callback into the result of a suspended coroutine. onResult
 * logs the outcome, then resumes the continuation with either the HVResponse or an HVException
 * that wraps the error and the response. Each resume is guarded by isActive, so a continuation
 * that was cancelled or already resumed is left alone. When retries are allowed, the status-code
 * check and the debug recording are both skipped.
 */
package co.belrabex.hyperkyc

import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.CancellableContinuation

class DocCaptureResultHandler(
    private val activity: AppCompatActivity?,
    private val retryAllowed: Boolean,
    private val allowedStatusCodes: List<Int>,
    private val message: String,
    private val continuation: CancellableContinuation<HVResponse>
) : DocCaptureCompletionHandler {

    override fun onResult(hvError: HVError?, hvResponse: HVResponse?) {

        activity.log("performDocCapture() finished with: " +
                "hvError = [$hvError], allowedStatusCodes = $allowedStatusCodes, " +
                "isSuccess = ${hvResponse.isSuccess(allowedStatusCodes)}, hvResponse = [$hvResponse]")

        // Only this branch can succeed. An SDK error, or a missing response, always goes to the
        // failure branch below.
        if (hvError == null && hvResponse != null) {
            // A response outside the allowed status codes is a failure unless retries are allowed
            if (!retryAllowed && !hvResponse.isSuccess(allowedStatusCodes.map { it.toInt() })) {
                // The exception built here always carries a null hvError, so callers must read the
                // rejected status from hvResponse.
                if (continuation.isActive) {
                    continuation.resumeWith(
                        Result.failure(
                            HVException(
                                hvError,
                                hvResponse
                            )
                        )
                    )
                }
            } else {
                // A response is recorded only when it passed the status check with retries off and
                // the debug flag enabled.
                if (!retryAllowed && DebugFlags.isEnabled()) recordDocCaptureResponse(hvResponse, message)

                // With retryAllowed true, a response with a status code outside the allowed list
                // still resumes as success.
                if (continuation.isActive) continuation.resumeWith(Result.success(hvResponse))
            }
        } else {
            // SDK returned an error or no response
            if (continuation.isActive) continuation.resumeWith(Result.failure(HVException(hvError, hvResponse)))
        }
    }

    /** Debug builds keep each accepted capture response in the log, under [message]. */
    private fun recordDocCaptureResponse(hvResponse: HVResponse, message: String) {
        log("recordDocCaptureResponse() $message: $hvResponse")
    }
}
