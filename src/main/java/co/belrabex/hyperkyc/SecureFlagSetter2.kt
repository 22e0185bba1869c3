/*
 * When enabled, logs which activity is being secured and then sets the secure flag on that
 * activity; with secure false it does nothing. The log line is the caller tag, then " - ", then
 * the message handed to TextAppender.appendAndLog. If that call reports failure, a package check
 * done through reflection decides whether the fallback branch runs. The secure flag is set after
 * logging, whatever the logging outcome.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Build

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

import app.core3.LoggerProvider

import logging.LogLevel

internal class SecureFlagSetter2(
    private val webActivity: HKWebCoreActivity?,
    private val secure: Boolean
): (Activity) -> Unit {
    override fun invoke(it: Activity) {
        if (secure) {
            val logLevel = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val builder = StringBuilder()
            // The tag is the simple class name of the looked-up stack frame, so
            // "co.belrabex.hyperkyc.Foo" becomes "Foo". A null frame falls back to the web
            // activity's canonical name when one was supplied, and otherwise to "N/A".
            var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: (if (webActivity != null) HKWebCoreActivity::class.java.canonicalName else null)
                ?: "N/A"
            // Every match of the shared pattern is stripped from the tag; find() gates replaceAll,
            // so a tag with no match is left as it is.
            val matcher = SyntheticSuffixKt.pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Tags are truncated to 23 characters below API 26
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            builder.append(tag).append(" - ")
            val message = StringBuilder("setupSecureCheck() setting secure flag for ")
                .append(it.localClassName).toString()
            // If LogWriter.write returns false, the fallback runs only with logging enabled and a
            // co.belrabex package.
            if (!TextAppender.appendAndLog(builder, message, " ", logger, logLevel)) {
                // Any reflection failure yields "", which cannot contain "co.belrabex", so the
                // fallback is skipped.
                val packageName = runCatching {
                    // getInitialApplication is static, hence invoke(null).
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication")
                        .invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: (if (webActivity != null) HKWebCoreActivity::class.java.canonicalName else null)
                        ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag = fallbackTag.substring(0, 23)
                    }
                    it.localClassName
                }
            }
            ActivityResultHelper.setSecureFlag(
                it,
                true
            )
        }
    }
}
