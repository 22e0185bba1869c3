/*
 * Handles a browser error by converting it to a code and message, logging them at ERROR level and
 * finishing the activity with an error response to the SDK. When getErrorData returns null,
 * nothing is logged or sent.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import logging.HyperLogger
import logging.LogLevel

suspend fun HKWebCoreActivity.handleBrowserErrorCoroutine(error: Throwable) {

    // The early return leaves the activity open, because the send call comes only after the
    // logging below.
    val errorData = getErrorData(error) ?: return

    val level = LogLevel.ERROR
    val logger = HyperLogger.getInstance()
    // Log tag: caller's simple class name without anonymous-class suffixes, at most 23 chars before API 26
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: javaClass.canonicalName ?: "N/A"
    // Whatever the pattern matches is removed from the tag, and replaceAll runs only when find
    // reports a match.
    val matcher = pattern.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // For example, a 30-character tag on API 25 keeps only its first 23 characters.
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    logger.log(level, "$tag - handleBrowserError(): errorCode = ${errorData.first}, errorMsg = ${errorData.second} ")

    // Any reflection failure or a non-Application result falls back to the default, so the check
    // below is skipped.
    val packageName = runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
            .invoke(null) as Application).packageName
    }.getOrDefault("")
    if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
        // The tag is built here but not used
        var debugTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val debugMatcher = pattern.matcher(debugTag)
        if (debugMatcher.find()) {
            debugTag = debugMatcher.replaceAll("")
        }
        if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            debugTag = debugTag.substring(0, 23)
        }
    }

    // The error pair's first value is sent as the code and its second as the message.
    sendResponseToSDKAndFinishActivity(
        WebViewNativeResponse(
            error = errorData.second,
            errorCode = errorData.first
        )
    )
}
