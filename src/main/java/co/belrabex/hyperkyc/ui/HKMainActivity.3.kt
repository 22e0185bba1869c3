package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityResultHelper
import co.belrabex.hyperkyc.BackgroundTransitionHandler
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.ForegroundHandler
import co.belrabex.hyperkyc.FormConfigStore
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.SecureFlagSetter
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.SyntheticSuffixKt
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.TextAppenderPair
import co.belrabex.hyperkyc.WebFormStarter
import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * Main activity that hosts the HyperKYC workflow.
 */
class HKMainActivity : HyperKycBaseActivity() {

    @JvmField
    var onBackInvokedCallback: OnBackInvokedCallback? = null

    // True when the workflow is rendered as a web form
    @JvmField
    var isObserving: Boolean = false

    /**
     * This value is set as the tag of the decor view's root view in onCreate.
     */
    @JvmField
    val tag: String = "HKMainActivity"

    /**
     * Beyond calling super, this method only logs the new configuration.
     */
    override fun onConfigurationChanged(
        newConfig: Configuration,
    ) {
        super.onConfigurationChanged(newConfig)
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // The tag is the stack element's class name after its last '.', so
        // "co.belrabex.hyperkyc.ui.HKMainActivity" becomes "HKMainActivity". If there is no
        // element, the canonical name is used, then "N/A".
        var logTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        // All matches of anonymousClassPattern are removed before the length check, so the
        // 23-character cut applies to the stripped tag.
        val matcher = SyntheticSuffixKt.anonymousClassPattern.matcher(logTag)
        if (matcher.find()) {
            logTag = matcher.replaceAll("")
        }
        // Before API 26, Android log tags longer than 23 characters are rejected, so the tag is
        // cut; for example, a 30-character class name keeps its first 23 characters.
        if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            logTag = logTag.substring(0, 23)
        }
        builder.append(logTag).append(" - ")
        val message = "onConfigurationChanged: newConfig = $newConfig"
        // The fallback below runs only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            // If the reflective lookup fails for any reason, the result is "", which fails the
            // prefix check, so the debug branch is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                // Debug builds of the SDK resolve the tag and message once more
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                newConfig.toString()
            }
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)

        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        var logTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: javaClass.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.anonymousClassPattern.matcher(logTag)
        if (matcher.find()) {
            logTag = matcher.replaceAll("")
        }
        if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            logTag = logTag.substring(0, 23)
        }
        builder.append(logTag).append(" - ")
        val message = "onCreate() called with: savedInstanceState = $savedInstanceState"
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                savedInstanceState.toString()
            }
        }

        setContentView(binding.rootLayout)

        // The tag field is set on the root view only after setContentView has run.
        window.decorView.rootView.tag = tag

        // Reading the lazy forces the transaction id to be computed at this point.
        viewModel.transactionId = transactionIdLazy.value
        viewModel.hyperKycConfig = config

        ActivityResultHelper.onCreate(this)

        // Without workflow properties, the secure flag is never set here.
        config.workflowConfig.properties?.let { props ->
            if (props.secure) {
                val secureLevel = LogLevel.DEBUG
                val secureLogger = LoggerProvider.getLogger()
                val secureBuilder = StringBuilder()
                var secureTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val secureMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(secureTag)
                if (secureMatcher.find()) {
                    secureTag = secureMatcher.replaceAll("")
                }
                if (secureTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    secureTag = secureTag.substring(0, 23)
                }
                secureBuilder.append(secureTag).append(" - ")
                val secureMessage = "setupSecureCheck() setting secure flag for $localClassName"
                if (!TextAppender.appendAndLog(secureBuilder, secureMessage, " ", secureLogger, secureLevel)) {
                    val packageName = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                        var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.substringAfterLast('.')
                            ?: javaClass.canonicalName ?: "N/A"
                        val debugMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(debugTag)
                        if (debugMatcher.find()) {
                            debugTag = debugMatcher.replaceAll("")
                        }
                        if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            debugTag.substring(0, 23)
                        }
                        localClassName
                    }
                }

                ActivityResultHelper.setSecureFlag(this, true)
            }
        }

        ActivityResultHelper.registerListeners(
            this,
            SecureFlagSetter(this),
            ForegroundHandler(this),
            BackgroundTransitionHandler(this)
        )

        // Register the appropriate OnBackInvokedCallback
        registerBackCallback()

        // A null properties object or a null useWebForm counts as false.
        isObserving = config.workflowConfig.properties?.useWebForm == true

        if (savedInstanceState != null) {
            // Set before the IO coroutine below is launched, so that coroutine sees it; it is set
            // only when a saved state exists.
            viewModel.uiConfigRepository.isRestored = true

            // Restore the workflow config of the web form after recreation
            if (isObserving && config.workflowConfigJson != null) {
                val store = FormConfigStore.jsonConfigStore
                // An existing store value is kept; the JSON from config fills the store only when
                // it is empty.
                if (store.workflowConfig == null) {
                    store.workflowConfig = config.workflowConfigJson
                }
            }
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // The binding is captured so the error tag can fall back to its class name.
            val activityBinding = binding
            // The UI config is pushed to HyperSnapSDK only after a recreation; on a first launch
            // isRestored is still false here, so this coroutine returns without doing anything.
            if (!viewModel.uiConfigRepository.isRestored) {
                return@launch
            }
            // A failure here is logged at ERROR and swallowed, so onCreate and the coroutine below
            // continue either way.
            runCatching {
                HyperSnapSDK.getInstance().setUiConfig(
                    applicationContext,
                    viewModel.uiConfigRepository.getUiConfig()
                )
            }.onFailure { ex ->
                val errorLevel = LogLevel.ERROR
                val errorLogger = LoggerProvider.getLogger()
                val errorBuilder = StringBuilder()
                var errorTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: activityBinding.javaClass.canonicalName ?: "N/A"
                val errorMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(errorTag)
                if (errorMatcher.find()) {
                    errorTag = errorMatcher.replaceAll("")
                }
                if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    errorTag = errorTag.substring(0, 23)
                }
                errorBuilder.append(errorTag).append(" - ")
                val errorMessage = "Error retrieving uiConfig state: $ex"
                // Unlike the other log sites, this one always logs and then still goes through the
                // debug check.
                TextAppenderPair.appendAndLog(errorBuilder, errorMessage, " ", errorLogger, errorLevel)
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                    var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: activityBinding.javaClass.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffixKt.anonymousClassPattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    ex.message
                }
            }
        }

        // This runs on the main dispatcher. initHyperSnap2 finishes before WebFormStarter runs,
        // and coroutineScope suspends until that block and its children are done.
        lifecycleScope.launch {
            initHyperSnap2()

            coroutineScope(WebFormStarter(this@HKMainActivity, null))
        }

        initViews4()

        // In web form mode the native UI state and result observers are never attached.
        if (!isObserving) {
            observeUiState2()

            observeFinishWithResultState2()
        }
    }
}
