/*
 * Handles the face-capture SDK callback. It writes a debug log line, then resumes the waiting
 * coroutine with the response or an HVException. A result succeeds only with no error and a
 * non-null response, and then only in silent mode or when HyperSnapBridge.isSuccess accepts it
 * against allowedStatusCodes. Non-silent successes also build a TransactionIdCheck, which runs
 * only while DebugFlags is enabled.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import app.core3.LoggerProvider
import kotlinx.coroutines.CancellableContinuation
import logging.LogLevel
import java.util.Objects

class FaceCaptureResultHandler(
    activity: AppCompatActivity,
    silent: Boolean,
    allowedStatusCodes: List<Int>,
    transactionId: String?,
    continuation: CancellableContinuation<HVResponse>,
) : FaceCaptureCompletionHandler {
    @JvmField
    val activity: Activity = activity

    @JvmField
    val silent: Boolean = silent

    @JvmField
    val allowedStatusCodes: List<Int> = allowedStatusCodes

    @JvmField
    val transactionId: String? = transactionId

    @JvmField
    val continuation: CancellableContinuation<HVResponse> = continuation

    override fun onResult(hvError: HVError?, hvResponse: HVResponse?) {
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // The log tag is the simple class name from the looked-up stack frame. If that is missing,
        // it falls back to the activity's canonical name, then to "N/A".
        var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: activity.javaClass.canonicalName ?: "N/A"
        // Strips the part matched by SyntheticSuffixKt.pattern from the tag.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Below API 26 the tag is cut to 23 characters. For example, a 30-character tag keeps its
        // first 23 characters on API 25 and stays whole on API 26.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        builder.append(tag).append(" - ")
        val message = StringBuilder("performFaceCapture() finished with: hvError = [").append(hvError?.errorMessage)
            .append("], allowedStatusCodes = ").append(allowedStatusCodes)
            .append(", isSuccess = ").append(HyperSnapBridge.isSuccess(hvResponse, allowedStatusCodes))
            .append(", hvResponse = [").append(hvResponse).append(']').toString()
        // The block below runs only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, message, " ", logger, LogLevel.DEBUG)) {
            // Fallback path: the logcat tag and message are only prepared for the SDK's own package
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                var logcatTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: activity.javaClass.canonicalName ?: "N/A"
                val logcatMatcher = SyntheticSuffixKt.pattern.matcher(logcatTag)
                if (logcatMatcher.find()) {
                    logcatTag = logcatMatcher.replaceAll("")
                }
                if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logcatTag = logcatTag.substring(0, 23)
                }
                // The message parts are evaluated but nothing is printed
                hvError?.errorMessage
                allowedStatusCodes.toString()
                HyperSnapBridge.isSuccess(hvResponse, allowedStatusCodes)
                Objects.toString(hvResponse)
            }
        }
        // In silent mode the status codes are not checked. Any error-free, non-null response is a
        // success, even one whose status is not in allowedStatusCodes.
        if (hvError == null && hvResponse != null &&
            (silent || HyperSnapBridge.isSuccess(hvResponse, allowedStatusCodes.map { it.toInt() }))
        ) {
            if (!silent) {
                val report = TransactionIdCheck(hvResponse, transactionId)
                if (DebugFlags.isEnabled()) {
                    report.invoke()
                }
            }
            // The isActive check skips resuming a continuation that is already cancelled or
            // completed.
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(hvResponse))
            }
            return
        }
        if (continuation.isActive) {
            // Every other outcome ends here as a failure. Either argument may be null, for example
            // a response with a disallowed status and no error.
            continuation.resumeWith(Result.failure(HVException(hvError, hvResponse)))
        }
    }
}
