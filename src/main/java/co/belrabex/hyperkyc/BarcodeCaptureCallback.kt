/*
 * Bridges the QR scanner's completion callback into a suspended coroutine, resuming it with the
 * scan's JSON or failing it with an HVException.
 */
package co.belrabex.hyperkyc

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError

import kotlinx.coroutines.CancellableContinuation

import logging.LogLevel

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import org.json.JSONObject

public class BarcodeCaptureCallback(
    activity: AppCompatActivity,
    private val continuation: CancellableContinuation<JSONObject>
) : QRScannerCompletionHandler {
    // Used as the log receiver, so its class name serves as the tag fallback
    private val activity: Activity = activity

    override fun onResult(hvError: HVError?, hvResult: JSONObject?) {
        // Logs both values before branching, so an outcome is recorded even when the continuation
        // is no longer active.
        activity.log(
            LogLevel.DEBUG,
            "performBarcodeCapture() finished with: hvError = [${hvError?.errorMessage}], hvResult = [$hvResult]"
        )
        // A missing result counts as failure even without an error, so HVException may receive a
        // null error.
        if (hvError != null || hvResult == null) {
            // Skips cancelled or already-resumed continuations, since resuming twice throws.
            if (continuation.isActive) {
                continuation.resumeWithException(
                    HVException(hvError, null)
                )
            }
        } else {
            if (continuation.isActive) {
                continuation.resume(hvResult)
            }
        }
    }


}
