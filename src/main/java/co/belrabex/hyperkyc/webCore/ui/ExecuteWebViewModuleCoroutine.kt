package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build
import app.core3.LoggerProvider
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.WebViewFragment
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import logging.HyperLogger
import logging.LogLevel

internal class ExecuteWebViewModuleCoroutine(private val activity: HKWebCoreActivity, private val view: WorkflowUIState.WebView) {
    suspend fun execute() {
        val level = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.getLogger()
        var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
        val matcher = pattern.matcher(tag)
        if (matcher.find()) tag = matcher.replaceAll("")
        // Log tags over 23 characters are rejected before API 26, so a 30-character class name
        // keeps only its first 23 characters.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag = tag.substring(0, 23)
        val builder = StringBuilder().append(tag).append(" - ")
        // The fallback below runs only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, "startWebViewModule() called with: webViewUIState = $view", " ", logger, level)) {
            // If the reflective lookup fails, the name is empty, which never starts with
            // co.belrabex, so the debug branch is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
            }.getOrDefault("")
            // Debug builds inside the SDK's own package recompute the log tag
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = pattern.matcher(debugTag)
                if (debugMatcher.find()) debugTag = debugMatcher.replaceAll("")
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag = debugTag.substring(0, 23)
                view.toString()
            }
        }

        // Start the web flow fragment using the provided URL or data
        if (view.openInAppBrowser) activity.openInAppBrowser(view)
        else {
            // A null textConfigs becomes an empty map.
            showFragment(
                activity,
                WebViewFragment(),
                bundleOf(
                    "moduleId" to view.tag,
                    "subType" to view.subType,
                    "url" to view.url,
                    "data" to view.data,
                    "showBackButton" to view.showBackButton,
                    "reloadOnRedirectFailure" to view.reloadOnRedirectFailure,
                    "textConfigs" to (view.textConfigs?.toMap() ?: emptyMap())
                )
            )

            // A state kept from before the screen was recreated was not this module's; the in-app
            // browser branch takes its own.
            activity.webCoreVM.lowMemoryStateHandler.active = false
        }
    }
}
