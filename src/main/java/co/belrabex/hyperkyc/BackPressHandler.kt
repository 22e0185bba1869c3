/*
 * Back-press callback for a FormWebViewDriver: it builds a debug log tag from the current stack
 * frame's class name, logs the call, then forwards the press to the owner's JS bridge as an SDK
 * back-press callback. It is constructed disabled, so it receives presses only once something
 * enables it.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build

import androidx.activity.OnBackPressedCallback

import app.core3.LoggerProvider

import logging.LogLevel

class BackPressHandler(val owner: FormWebViewDriver) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // The tag is the simple class name of the top stack frame, so a.b.BackPressHandler becomes
        // BackPressHandler; canonicalName or N/A apply only when no frame is available.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: BackPressHandler::class.java.canonicalName ?: "N/A"
        // Any match of the shared synthetic-suffix pattern is removed from the tag before use.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - handleOnBackPressed() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.startsWith("co.belrabex")) {
                    var fallbackTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: BackPressHandler::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // Runs after logging whatever appendAndLog returned, so the press is always forwarded.
        owner.host.jsBridge.SdkCallbacks().onSDKBackPress()
    }
}
