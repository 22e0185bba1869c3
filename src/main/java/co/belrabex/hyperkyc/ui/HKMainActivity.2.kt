package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.FormConfigStore
import co.belrabex.hyperkyc.FormModuleHost
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.StackTraceLookup
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.SyntheticSuffix
import co.belrabex.hyperkyc.TextAppender
import kotlinx.coroutines.launch
import logging.HyperLogger
import logging.LogLevel

/**
 * Activity that hosts the form flow and owns its back handling. Closing the flow from a back press
 * goes through finishWithResult.
 */
class HKMainActivity : HyperKycBaseActivity() {

    /**
     * These must be assigned before first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moduleHost: FormModuleHost
    lateinit var stringLookup: StringLookup
    private var isObserving = false
    /**
     * The store is scoped to this activity and outlives configuration changes.
     */
    private val viewModel: FormConfigStore by viewModels()
    private var backCallback: OnBackInvokedCallback? = null

    /**
     * This logs the call, then ties FinishResultObserver to this activity's lifecycle.
     */
    private fun observeFinishWithResultState() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        // The tag is the simple name of the calling class. If no caller is found it falls back to
        // this class's canonical name, then to "N/A".
        var tag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        // Every match of the shared suffix pattern is removed before the tag is used.
        val matcher = SyntheticSuffix.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags longer than 23 characters before API 26, so the tag is cut to
        // that length there; API 26 and later take the full tag.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The package lookup and second tag run only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, tag, " - observeFinishWithResultState() called ", logger, level)) {
            val packageName = runCatching {
                // AppGlobals is reached by reflection. Any failure in the lookup, cast or call
                // falls back to an empty package name, which fails the package check below, so the
                // debug-only branch is skipped.
                val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            // Only the SDK's own debug builds derive a second tag
            if (DebugFlags.isDebug() && packageName.contains("co.belrabex", false)) {
                var debugTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffix.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        lifecycleScope.launch {
            // repeatOnLifecycle starts the block each time the lifecycle reaches CREATED and
            // cancels it when the lifecycle falls below that state.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.CREATED) {
                FinishResultObserver(this@HKMainActivity)
            }
        }
    }

    /**
     * This logs the call, then ties UiStateObserver to this activity's lifecycle.
     */
    private fun observeUiState() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        var tag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffix.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - observeUiState() called ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isDebug() && packageName.contains("co.belrabex", false)) {
                var debugTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffix.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        lifecycleScope.launchWhenCreated {
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.CREATED) {
                UiStateObserver(this@HKMainActivity)
            }
        }
    }

    private fun registerBackCallback(){
        // OnBackInvokedDispatcher exists only from API 33. Older versions reach back handling
        // through onBackPressed alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // The callback is kept in a field, and the non-null assertion below reads it straight
            // after assignment.
            backCallback = OnBackInvokedCallback { onBackInvoked(this@HKMainActivity) }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback!!
            )
        }
    }

    private var retryCount = 0
    private var errorCount = 0

    private var ignoreBackPress = false

    /**
     * Back press is handled in this order: log it, honour ignoreBackPress, hand off to registered
     * callbacks, then ask the view model before finishing.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        var tag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffix.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The message carries the current ignoreBackPress value, so the log shows why a press was
        // dropped.
        val message = builder.append(tag).append(" - ")
            .append("onBackPressed() called with ignoreBackPress = ").append(ignoreBackPress).toString()
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isDebug() && packageName.contains("co.belrabex", false)) {
                var debugTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffix.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // This returns only after the press has been logged, so ignored presses still show in the
        // log.
        if(ignoreBackPress) return

        // Enabled callbacks on the dispatcher, such as those of fragments, handle the press first.
        // The activity's own cancel path runs only when none are enabled.
        if (onBackPressedDispatcher.hasEnabledCallbacks()){
            val callbacksLevel = LogLevel.DEBUG
            val callbacksLogger = HyperLogger.getInstance()
            val callbacksBuilder = StringBuilder()
            var callbacksTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val callbacksMatcher = SyntheticSuffix.pattern.matcher(callbacksTag)
            if (callbacksMatcher.find()) {
                callbacksTag = callbacksMatcher.replaceAll("")
            }
            if (callbacksTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                callbacksTag = callbacksTag.substring(0, 23)
            }
            if (!TextAppender.appendAndLog(
                    callbacksBuilder, callbacksTag, " - onBackPressed() called has callbacks ",
                    callbacksLogger, callbacksLevel
                )
            ) {
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugFlags.isDebug() && packageName.contains("co.belrabex", false)) {
                    var debugTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffix.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            onBackPressedDispatcher.onBackPressed()
        }
        else
        {
            val callbacksLevel = LogLevel.DEBUG
            val callbacksLogger = HyperLogger.getInstance()
            val callbacksBuilder = StringBuilder()
            var callbacksTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val callbacksMatcher = SyntheticSuffix.pattern.matcher(callbacksTag)
            if (callbacksMatcher.find()) {
                callbacksTag = callbacksMatcher.replaceAll("")
            }
            if (callbacksTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                callbacksTag = callbacksTag.substring(0, 23)
            }
            if (!TextAppender.appendAndLog(
                    callbacksBuilder, callbacksTag, " - onBackPressed() called has no callbacks ",
                    callbacksLogger, callbacksLevel
                )
            ) {
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugFlags.isDebug() && packageName.contains("co.belrabex", false)) {
                    var debugTag = StackTraceLookup.callerElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffix.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // When the view model does not consume the press, the flow ends with result
            // "user_cancelled" and error code 103.
            if (!mainViewModel.handleBackPressed()) {
                finishWithResult("user_cancelled", errorCode = 103)
            }
        }
    }
}
