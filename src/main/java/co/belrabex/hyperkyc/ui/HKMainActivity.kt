/*
 * Hosts a multi-step workflow screen. Each module the view model hands over is run either through
 * a screen fragment or through the capture SDK, and each result is stored back in the view model
 * before the flow is asked to move on. onCreate reads the workflow config from the intent and
 * wires it into the shared view model. It then does one of three things: starts the first module,
 * restores saved state after a recreation, or leaves rendering to a web form. The native path
 * observes the view model's UI state and finish-result flows. Failures all reach one retry area
 * (retry title, retry and cancel buttons, content frame) through showRetry, handleModuleFailure
 * and showJsonExceptionRetry, and ignoreBackPress gates the back key while that area shows. Every
 * terminal outcome goes through handleStatus to finishWithResult, carrying the view model's
 * collected data.
 */
package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.belrabex.hyperkyc.ActivityResultHelper
import co.belrabex.hyperkyc.ApiFailureCallback
import co.belrabex.hyperkyc.BackgroundImageLoader
import co.belrabex.hyperkyc.BackgroundTransitionHandler
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.DynamicFormFragment
import co.belrabex.hyperkyc.ForegroundHandler
import co.belrabex.hyperkyc.FormConfigStore
import co.belrabex.hyperkyc.FormModuleHost
import co.belrabex.hyperkyc.FormWebViewDriver
import co.belrabex.hyperkyc.HandleDocModuleFailureCoroutine
import co.belrabex.hyperkyc.HVException
import co.belrabex.hyperkyc.HkActivityMainBinding
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.HyperSnapBridge
import co.belrabex.hyperkyc.LowMemoryRetrieveStateCoroutine
import co.belrabex.hyperkyc.initHyperSnap
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.MainViewModel
import co.belrabex.hyperkyc.NetworkUtils
import co.belrabex.hyperkyc.NfcInstructionFragment
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.SecureFlagSetter
import co.belrabex.hyperkyc.HandleFaceModuleFailureCoroutine
import co.belrabex.hyperkyc.StartBarcodeFlowCoroutine
import co.belrabex.hyperkyc.StartFaceFlowCoroutine
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.SyntheticSuffixKt
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.TextAppenderPair
import co.belrabex.hyperkyc.WebFormStarter
import co.belrabex.hyperkyc.WebViewFragment
import co.belrabex.hyperkyc.RecordingReviewFragment
import co.belrabex.hyperkyc.ScreenRecorder
import co.belrabex.hyperkyc.UiConfigRepository
import co.belrabex.hyperkyc.loadUiConfigs
import co.belrabex.hyperkyc.VideoStatementFragment
import co.belrabex.hyperkyc.VideoStatementV2Fragment
import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.network.NetworkRepo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import co.belrabex.hyperkyc.revertDocumentTransactionIdAndTriggerHVSDK
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.withDefaultContext
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.bodyErrorText
import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.logD
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.HyperLogger
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * The workflow screen: runs the workflow's modules one by one, as the view model hands them over,
 * and ends with the workflow's result for the host.
 */
class HKMainActivity : HyperKycBaseActivity() {
    var errorCount = 0

    /**
     * Inflated once on first access; setContentView in onCreate installs its root, and every view
     * method below reads this same instance.
     */
    val binding by lazy {
        HkActivityMainBinding.inflate(
            layoutInflater
        )
    }
    /**
     * Another name for the base class's mainVM, so viewModel and mainVM are the same object
     * throughout this class.
     */
    val viewModel: MainViewModel
        get() = mainVM

    /** The app's UI config, as the workflow screen loaded it for the capture SDK. */
    var uiColorConfigData = UiConfigRepository()
    /**
     * Only set on API 33 and above, by registerBackCallback; onDestroy unregisters it and sets it
     * back to null.
     */
    internal var backCallback: OnBackInvokedCallback? = null
    /**
     * While true, onBackPressed returns before doing anything. The retry screens set it, and
     * taking a retry clears it again. handleDocOcrFailure clears it at once so back still works
     * under the OCR reason.
     */
    internal var ignoreBackPress = false
    /**
     * Bumped by each tap on the retry button of showJsonExceptionRetry; once it reaches 3, the
     * next retry screen built there also shows the cancel button.
     */
    internal var retryCount = 0
    /**
     * Cleared when a retryFT retry is actually started, which happens only when the network is
     * available.
     */
    internal var hasPendingResult = false
    /**
     * The coroutine currently animating the end state; updateEndState cancels it before launching
     * a new one so two animations never drive the same views.
     */
    private var flowJob: Job? = null
    lateinit var stringLookup: StringLookup
    val transactionId: String = ""
    private val gson by lazy { Gson() }
    private var stepIndex = 0

    /**
     * Handles results from launched activities such as web views. A successful or failed
     * result is stored as webview data and the flow moves forward, a cancelled one goes back.
     * On a screen recreated after process death the result is also kept in the state file, for
     * the browser module that the flow step runs again (see openWebView).
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val data = activityResult.data
            // Null when the launched activity returned no intent; the null id is passed on
            // unchanged to the state, the view model and the error launch.
            val moduleId = data?.getStringExtra("moduleId")

            // Only RESULT_OK, the custom code 2 and RESULT_CANCELED are handled; any other result
            // code matches no branch and leaves the flow where it is.
            when (activityResult.resultCode) {
                Activity.RESULT_OK,
                2,
                    -> {
                    // RESULT_OK reads the "response" extra and code 2 reads the "error" extra.
                    // Both end up as the raw data of the same WebviewData, so the next module sees
                    // a failure body just as it sees a success body. A missing extra gives null.
                    var apiResponse = if (activityResult.resultCode == Activity.RESULT_OK) {
                        data?.getStringExtra("response")
                    } else if (activityResult.resultCode == 2) {
                        data?.getStringExtra("error")
                    } else {
                        null
                    }

                    val webviewData = HyperKycData.WebviewData(apiResponse)

                    // The result is kept before the flow step: on a recreated screen that step runs
                    // the browser module again, which takes the kept result.
                    lifecycleScope.launch {
                        BrowserWebviewLaunch(
                            this@HKMainActivity,
                            webviewData,
                            moduleId,
                        ).invoke()

                        // The webview data must be stored before flowForwardOrFinish, so the
                        // module that runs next can read this result from the view model.
                        viewModel.updateWebviewData(
                            moduleId = moduleId,
                            webviewData = webviewData,
                        )

                        viewModel.flowForwardOrFinish()
                    }
                }

                // Cancelling leaves through onBackPressed, so ignoreBackPress, any enabled back
                // callbacks and the view model's back handling decide whether the workflow steps
                // back or ends as user_cancelled.
                Activity.RESULT_CANCELED -> {
                    lifecycleScope.launch {
                        BrowserErrorLaunch(this@HKMainActivity, moduleId).invoke()
                    }
                    onBackPressed()
                }
            }
        }

    companion object {
        /**
         * updateEndState shows the progress group for half of this (750 ms), then the tick or
         * cross for the full 1500 ms, so the end callback runs about 2250 ms after the call.
         */
        private const val END_STATE_DURATION_MS = 1500L

        /**
         * Static entry point for Java callers; it logs and then asks the view model to move to the
         * next module or finish.
         */
        @JvmStatic
        fun flowForwardOrFinish(activity: HKMainActivity) {
            logDebug(StringBuilder(), callerTag(), " - flowForwardOrFinish() called ")
            activity.mainVM.flowForwardOrFinish()
        }

        /**
         * Passes userCanceled = true, so any running end-state animation is cancelled and the
         * progress, success/fail and referral views are hidden; the callback is empty.
         */
        @JvmStatic
        fun retry(activity: HKMainActivity) {
            activity.updateEndState(true, null, false) {}
        }

        /**
         * The document module: the capture SDK takes the picture (camera or gallery, reviewed)
         * and has it read by the OCR; the result goes under the module's id and the flow moves on.
         * An OCR answer outside the allowed status codes shows its reason, with the module's retry
         * and back to leave; an OCR that failed otherwise offers the retry; any other error (cancel, close, permission) is reported as
         * the capture's.
         */
        @JvmStatic
        suspend fun processDocCapture(activity: HKMainActivity, capture: WorkflowUIState.DocCapture): Result<Unit> {
            activity.logD("startDocFlow() called with: capture = $capture")
            // runCatching also catches failures thrown by updateDocData and flowForwardOrFinish,
            // so they go through the same error routing as SDK failures.
            val result = runCatching {
                val hvResponse = revertDocumentTransactionIdAndTriggerHVSDK(
                    activity,
                    activity.hyperKycConfig.transactionId,
                    capture
                )
                // The document data is stored under the module's tag, together with the captured
                // side, before the flow moves on; the next module can then read it.
                activity.mainVM.updateDocData(
                    capture.tag,
                    HyperKycData.DocData.from(activity.mainVM.gson, capture.side, hvResponse)
                )
                flowForwardOrFinish(activity)
            }
            result.exceptionOrNull()?.let { t ->
                if (t is CancellationException) throw t
                activity.logE("startDocFlow() onFailure called with: t = [$t]")
                // Both values are null for anything that is not an HVException, which sends such
                // failures to the last branch.
                val hvError = (t as? HVException)?.error
                val ocrAnswer = (t as? HVException)?.response?.apiResult
                // An HVException with no HVError but with an API result is an OCR answer. Its body
                // text becomes the reason shown on the retry screen, and the module can be run
                // again.
                if (t is HVException && hvError == null && ocrAnswer != null) {
                    activity.handleDocOcrFailure(capture, bodyErrorText(ocrAnswer.toString()))
                } else if (t is HVException && (hvError == null || hvError.errorCode == 12 || hvError.errorCode == 14)) {
                    activity.handleDocModuleFailure(capture)
                } else {
                    // Without an HVError the code defaults to 104 and the message to null.
                    // processHVBridgeError then falls back to the throwable's message.
                    activity.processHVBridgeError("startDocFlow", t, hvError?.errorCode ?: 104, hvError?.errorMessage)
                }
            }
            // The failure has already been handled above; the returned Result only tells the
            // caller whether the capture went through.
            return result
        }

        @JvmStatic
        fun getEventProps(
            activity: HKMainActivity,
            eventName: String?,
        ): Map<String, Any?> {
            // Any exception from the view model is logged and replaced by an empty map, so reading
            // analytics properties can't throw into the caller.
            return runCatching {
                activity.viewModel.getEventInfoMap(eventName)
            }.getOrElse {
                activity.logE("getEventProps: failed getting analytics properties", it)
                LinkedHashMap()
            }
        }

        // Simple name of the calling class, without anonymous-class suffixes and at most 23 chars before API 26
        private inline fun callerTag(): String {
            // The frame's class name is cut after its last '.'. When there is no frame, the
            // companion falls back to the canonical name of HKMainActivity, and to "N/A" if that
            // is null.
            var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            // find() only decides whether to rewrite; replaceAll then removes every match in the
            // tag, not just the first one.
            val matcher = SyntheticSuffixKt.pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Before API 26 a tag is cut to its first 23 characters, so a 30-character class name
            // logs as 23 characters there but stays whole on 26 and above.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            return tag
        }

        // Writes a debug line; if it was not handled, debug builds running inside the SDK's own package
        // recompute the caller tag and evaluate the extra details
        private inline fun logDebug(
            builder: StringBuilder,
            first: String,
            second: String,
            debugDetails: () -> Unit = {}
        ) {
            // appendAndLog gets the builder, both message parts and the logger at DEBUG level; the
            // extra work below runs only when it returns false.
            val logger = LoggerProvider.get()
            if (!TextAppender.appendAndLog(builder, first, second, logger, LogLevel.DEBUG)) {
                // The package name is read reflectively from AppGlobals.getInitialApplication; any
                // reflection or cast failure yields the default instead of throwing.
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication")
                        .invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                // Both a debug flag and the SDK's own package name are required; in all other apps
                // the lambda is never evaluated, so its cost is skipped.
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    callerTag()
                    debugDetails()
                }
            }
        }
    }

    // True when the workflow is rendered as a web form
    @JvmField
    var isObserving: Boolean = false

    /** The web form's host and its page (web form mode only). */
    lateinit var moduleHost: FormModuleHost
    /**
     * Created elsewhere in web form mode; onDestroy checks isInitialized before destroying its web
     * view, because native workflows never set it.
     */
    lateinit var formWebViewDriver: FormWebViewDriver

    /**
     * Also written onto the window's root view in onCreate, so code holding only a view can tell
     * which screen it belongs to.
     */
    @JvmField
    val tag: String = "HKMainActivity"


    /**
     * Only logs the new configuration. The tag is built with the same steps as callerTag: class
     * name after the last '.', pattern removal, then the 23-character cap before API 26.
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
        val matcher = SyntheticSuffixKt.pattern.matcher(logTag)
        if (matcher.find()) {
            logTag = matcher.replaceAll("")
        }
        if (logTag.length > 23 && Build.VERSION.SDK_INT < 26) {
            logTag = logTag.substring(0, 23)
        }
        builder.append(logTag).append(" - ")
        val message = "onConfigurationChanged: newConfig = $newConfig"
        // The message and a space are appended after the tag. As in logDebug, only a false result
        // from appendAndLog leads to the debug-only second pass.
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                // Debug builds of the SDK resolve the tag and message once more
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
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

    /** The workflow's place and data go to the state file while the app may still be killed in the background. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Blocking here is what keeps the save ordered before the activity is stopped; launching a
        // coroutine instead could leave the file unwritten.
        runBlocking { viewModel.saveState() }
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
        val matcher = SyntheticSuffixKt.pattern.matcher(logTag)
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
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                savedInstanceState.toString()
            }
        }

        // The content view comes from the lazily inflated binding; every later view access uses
        // the same instance.
        setContentView(binding.rootLayout)

        // Marks the root view with this screen's tag ("HKMainActivity").
        window.decorView.rootView.tag = tag

        // The view model needs the transaction id, the config, the low-memory state handler and
        // the workflow config before anything below reads viewModel.workflowConfig.
        viewModel.transactionId = hyperKycConfig.transactionId
        viewModel.hyperKycConfig = hyperKycConfig
        // The state handler keeps its files under the app's private files directory, which is what
        // lets state survive process death.
        viewModel.lowMemoryStateHandler = LowMemoryStateHandler(filesDir)
        // First access of the lazy workflowConfig: it reads the JSON, from the cache file when
        // that extra is present, and parses it with Gson.
        viewModel.workflowConfig = workflowConfig

        // The secure flag is applied only when the workflow has properties and their secure value
        // is true; otherwise the window keeps its default flags.
        viewModel.workflowConfig.properties?.let { props ->
            if (props.secure) {
                val secureLevel = LogLevel.DEBUG
                val secureLogger = LoggerProvider.getLogger()
                val secureBuilder = StringBuilder()
                var secureTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A"
                val secureMatcher = SyntheticSuffixKt.pattern.matcher(secureTag)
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
                        val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                        if (debugMatcher.find()) {
                            debugTag = debugMatcher.replaceAll("")
                        }
                        if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            debugTag.substring(0, 23)
                        }
                        localClassName
                    }
                }

                // Applied before the listeners below are registered, so the first frame of the
                // workflow already carries the flag.
                ActivityResultHelper.setSecureFlag(this, true)
            }
        }

        // The three handlers are created around this activity and handed to the helper together,
        // which is where the secure flag, foreground and background changes are watched.
        ActivityResultHelper.registerListeners(
            this,
            SecureFlagSetter(this),
            ForegroundHandler(this),
            BackgroundTransitionHandler(this)
        )

        // Register the appropriate OnBackInvokedCallback
        registerBackCallback()

        // Fixed once per creation: a missing properties block or a null useWebForm both count as
        // native mode, so only an explicit true picks the web form.
        isObserving = viewModel.workflowConfig.properties?.useWebForm == true

        // A non-null bundle means the activity is being recreated, after a configuration change or
        // after process death.
        if (savedInstanceState != null) {
            // Set before the IO coroutine below is launched, so that coroutine sees it.
            viewModel.uiConfigRepository.isRestored = true
            // Restore the workflow config of the web form after recreation
            if (isObserving && workflowConfigJson != null) {
                // The store is filled only when it is empty, so a config still held in memory from
                // before the recreation is kept, and the intent's copy is used only after process
                // death.
                val store = FormConfigStore.jsonConfigStore
                if (store.workflowConfig == null) {
                    store.workflowConfig = workflowConfigJson
                }
            }
        } else if (isObserving) {
            // A new workflow: the page runs the one the loading screen handed over.
            FormConfigStore.jsonConfigStore.workflowConfig = workflowConfigJson
        }

        // Runs on the IO dispatcher. On a first launch isRestored is false, so this returns at
        // once and the UI config is loaded by loadUiConfigs further down.
        lifecycleScope.launch(Dispatchers.IO) {
            // The UI config is pushed to HyperSnapSDK again only after a recreation (a first launch
            // loads it below); a failure is logged and swallowed.
            if (!viewModel.uiConfigRepository.isRestored) return@launch
            runCatching {
                HyperSnapSDK.getInstance().setUiConfig(applicationContext, viewModel.uiConfigRepository.getUiConfig())
            }.onFailure { ex -> logE("Error retrieving uiConfig state: $ex") }
        }

        // initHyperSnap finishes before WebFormStarter runs.
        lifecycleScope.launch {
            // initHyperSnap completes before WebFormStarter is called, because both run in order
            // inside the same coroutine.
            initHyperSnap()

            // coroutineScope runs WebFormStarter with a scope of its own and waits for it and any
            // children it starts.
            coroutineScope(WebFormStarter(this@HKMainActivity))
        }

        // Inputs are checked only on a first launch. When they fail, validateInputs has already
        // finished the activity with an error, so neither recording nor the first module starts. A
        // recreated activity skips the check and restores instead.
        if (savedInstanceState == null && validateInputs(viewModel.workflowConfig)) {
            startSessionRecording()
            // The capture SDK has the app's UI config before the first module runs.
            lifecycleScope.launch {
                // loadUiConfigs finishes before flowForwardOrFinish asks for the first module, so
                // that module already runs with the app's UI config.
                loadUiConfigs(this@HKMainActivity)
                viewModel.flowForwardOrFinish()
            }
        } else if (savedInstanceState != null) {
            // Recreated: after process death the view model is new and goes on from what it kept.
            lifecycleScope.launch { viewModel.restoreState() }
        }

        // Views are styled on every creation, including recreations, because the view tree is new
        // each time.
        initViews()

        // In web form mode the page drives the flow, so the native UI-state and finish-result
        // observers are never started.
        if (!isObserving) {
            observeUiState()

            observeFinishWithResultState()
        }
    }


    /**
     * Logs the call, then collects finish results for as long as the activity is at least CREATED.
     * repeatOnLifecycle cancels the collection when the activity is destroyed.
     */
    private fun observeFinishWithResultState() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        var tag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - observeFinishWithResultState() called ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            // Only the SDK's own debug builds derive a second tag
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                var debugTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.CREATED) {
                // FinishResultObserver is invoked with the repeat block's scope, so its collection
                // lives and dies with that block.
                FinishResultObserver(this@HKMainActivity)(this)
            }
        }
    }

    /**
     * Same logging steps as observeFinishWithResultState, then UiStateObserver collects module UI
     * states while the activity is at least CREATED.
     */
    private fun observeUiState() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        var tag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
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
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                var debugTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // The outer launch waits for CREATED; repeatOnLifecycle then restarts the observer each
        // time the lifecycle comes back up to CREATED and cancels it on destroy.
        lifecycleScope.launchWhenCreated {
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.CREATED) {
                UiStateObserver(this@HKMainActivity)(this)
            }
        }
    }

    /**
     * On API 33 and above the system back callback simply calls onBackPressed, so both back paths
     * go through the same checks; older versions register nothing here.
     */
    private fun registerBackCallback(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            backCallback = OnBackInvokedCallback { onBackInvokedCallback() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback!!
            )
        }
    }


    /**
     * Decides in order: ignore while ignoreBackPress is set; hand the press to enabled dispatcher
     * callbacks when there are any; otherwise let the view model step back, and finish as
     * user_cancelled if it can't.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val level = LogLevel.DEBUG
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        var tag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: HKMainActivity::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        builder.append(tag).append(" - ")
        val message = "onBackPressed() called with ignoreBackPress = $ignoreBackPress"
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                var debugTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                    ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }

        // A set ignoreBackPress stops the press before the dispatcher or the view model sees it;
        // this is what keeps back from leaving during a retry screen.
        if(ignoreBackPress) return

        // hasEnabledCallbacks is true when a fragment or other owner has an enabled
        // OnBackPressedCallback; those callbacks then get the press instead of the view model.
        if (onBackPressedDispatcher.hasEnabledCallbacks()){
            val callbacksLevel = LogLevel.DEBUG
            val callbacksLogger = HyperLogger.getInstance()
            val callbacksBuilder = StringBuilder()
            var callbacksTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val callbacksMatcher = SyntheticSuffixKt.pattern.matcher(callbacksTag)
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
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                    var debugTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // The press goes to the dispatcher, which runs the most recently added enabled
            // callback.
            onBackPressedDispatcher.onBackPressed()
        }
        else
        {
            val callbacksLevel = LogLevel.DEBUG
            val callbacksLogger = HyperLogger.getInstance()
            val callbacksBuilder = StringBuilder()
            var callbacksTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val callbacksMatcher = SyntheticSuffixKt.pattern.matcher(callbacksTag)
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
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex", false)) {
                    var debugTag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
                        ?: HKMainActivity::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // handleBackPressed returns false when there is no earlier step to go back to; the
            // workflow then ends with status user_cancelled and error code 103, carrying the view
            // model's data.
            if (!viewModel.handleBackPressed()) {
                finishWithResult("user_cancelled", errorCode = 103)
            }
        }
    }

    /**
     * New intents reach the reader only when a fragment is registered under "nfcFragment", the tag
     * startNFCFlow gives NFCReaderFragment; otherwise they are dropped after super.
     */
    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val nfcFragment: Fragment? = supportFragmentManager.findFragmentByTag("nfcFragment")
        if (nfcFragment != null && nfcFragment is NFCReaderFragment && intent != null) {
            nfcFragment.onNewIntent(intent)
        }
    }

    /**
     * Undoes what onCreate and the modules set up: the back callback, any active recording, and
     * the web form's web view.
     */
    override fun onDestroy() {
        // The callback was only registered on API 33 and above, and it is unregistered only if it
        // is still set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback!!)
            backCallback = null
        }
        // A recording the workflow ends without stopping is never uploaded: it is discarded.
        if (isFinishing && ScreenRecorder.instance.isRecording) ScreenRecorder.instance.cancelRecording()

        if (::formWebViewDriver.isInitialized) {
            formWebViewDriver.destroyWebView()
        }
        super.onDestroy()
    }

    override val containerId: Int
        get() = R.id.hk_main_activity_content

    override fun getLayoutId(): Int = R.id.HKMainActivityContent

    /** The workflow as the loading screen hands it over: a cache file of JSON, or the JSON itself. */
    private val workflowConfigJson: String? by lazy {
        // The cache file path extra is preferred; only when it is missing is the JSON taken from
        // the "workflowConfig" extra directly. If neither is present the value is null.
        intent.getStringExtra("workflowConfig_cacheFilePath")?.let { File(it).readText() }
            ?: intent.getStringExtra("workflowConfig")
    }
    private val workflowConfig: WorkflowConfig by lazy {
        // Parsed with the view model's Gson the first time it is read, which onCreate does when it
        // hands the config to the view model.
        mainVM.gson.fromJson(workflowConfigJson, WorkflowConfig::class.java)
    }

    /**
     * The single way to end the workflow from this class; it always attaches the view model's
     * collected hyperKycData to the result.
     */
    private fun handleStatus(status: String, errorCode: Int? = null, errorMsg: String? = null) {
        finishWithResult(status, viewModel.hyperKycData, errorCode, errorMsg)
    }


    internal suspend fun openWebView(webView: WorkflowUIState.WebView) {
        // Resize mode lets the keyboard push web content up rather than cover input fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (webView.openInAppBrowser) {
            val intent = Intent(this, HKBrowserActivity::class.java).apply {
                putExtra("data", webView.data)
                putExtra("url", webView.url)
                putExtra("moduleId", webView.tag)
            }
            try {
                // An active handler means the activity was rebuilt after a low-memory kill while
                // the browser was open. The kept state is read instead of launching the browser
                // again.
                if (viewModel.lowMemoryStateHandler.active) {
                    // Cleared first, so a second pass through this module launches the browser
                    // normally instead of reading the same saved state again.
                    viewModel.lowMemoryStateHandler.active = false
                    // State saved before the activity was recreated holds the browser's result
                    val transactionStore = viewModel.lowMemoryStateHandler
                    val tag = webView.tag
                    // The saved value is read on the default dispatcher, off the main thread, and
                    // the result is awaited before the flow continues.
                    val value = withDefaultContext {
                        LowMemoryRetrieveStateCoroutine(transactionStore, tag).run(this)
                    }
                    viewModel.updateWebviewData(webView.tag, value)
                    // A saved result with raw data moves the flow on. A null rawData is treated
                    // like a cancelled browser and goes back.
                    if (value.rawData != null) viewModel.flowForwardOrFinish()
                    else onBackPressed()
                } else resultLauncher.launch(intent)
            } catch (e: Throwable) {
                // Cancellation is rethrown so leaving the screen doesn't get turned into an error
                // result.
                if (e is CancellationException) throw e
                // A one-element array is used as a mutable holder; it starts at 104 and is
                // replaced by the mapped HVError code when one exists.
                val apiCode = intArrayOf(104)
                var apiDescription: String? = null
                // The error is stored under the module's tag together with isDestroyed before
                // anything else, so a recreated screen can find what happened.
                viewModel.lowMemoryStateHandler.storeState(
                    HKStateData(hvError = HVError(104, e.message)),
                    webView.tag,
                    isDestroyed,
                )
                if (e is HVException) {
                    // Error code 3 (the user left the browser) goes back, as leaving it does, and
                    // returns, so the activity is not stopped here.
                    if (e.error?.errorCode == 3) {
                        onBackPressed()
                        return
                    } else e.error?.apply {
                        apiDescription = errorMessage
                        // The HVError code goes through HyperKycError.mapIfRequired before it is
                        // reported; its message is used as the description.
                        apiCode[0] = HyperKycError.mapIfRequired(errorCode)
                    }
                }
                // The error message falls back to the exception's own message when the HVError had
                // none or the failure was not an HVException.
                handleStatus(
                    "error",
                    errorCode = apiCode[0],
                    errorMsg = apiDescription ?: e.message
                )
            }
        } else {
            // In-app mode: the page loads inside WebViewFragment, and everything the module needs,
            // including its text configs as a map, goes in the fragment arguments.
            val webViewFragment = WebViewFragment()
            showFragment(
                webViewFragment,
                bundleOf(
                    "moduleId" to webView.tag,
                    "subType" to webView.subType,
                    "url" to webView.url,
                    "data" to webView.data,
                    "showBackButton" to webView.showBackButton,
                    "reloadOnRedirectFailure" to webView.reloadOnRedirectFailure,
                    "textConfigs" to (webView.textConfigs?.toMap() ?: mapOf())
                )
            )
        }
    }

    /**
     * Back is blocked, the module content is hidden, and a retry screen with error code 111 and
     * the network error text is shown. ApiFailureCallback runs the API module again on retry.
     */
    internal fun handleApiModuleFailure(apiFlowUIState: WorkflowUIState.ApiCall) {
        logD("handleAPIModuleFailure() called with: apiFlowUIState = $apiFlowUIState")

        ignoreBackPress = true
        binding.flContent.visibility = View.GONE
        val errorMsg = getNetworkErrorMessage()
        showRetry(
            true,
            111,
            retryError = errorMsg,
            moduleFailureCallback = ApiFailureCallback(this, apiFlowUIState),
        )
    }

    /** Shows the form module's fields; the form hands its values on and moves the workflow on. */
    fun startFormFlow(formUIState: WorkflowUIState.Form) {
        logD("startFormFlow() called with: formUIState = $formUIState")
        // The whole form UI state goes to DynamicFormFragment as the "formUIState" argument.
        showFragment(DynamicFormFragment(), bundleOf("formUIState" to formUIState))
    }

    private fun onBackInvokedCallback() {
        this.onBackPressed()
    }


    /**
     * Finishes the activity with an error result
     * @param errorMsg The error message to return
     */
    private fun finishWithError(errorMsg: String) {
        logD("finishWithError() called with: errorMsg = $errorMsg")
        // The isFinishing check keeps a second error from sending another result once the activity
        // has already started finishing.
        if (!isFinishing) {
            handleStatus(
                status = "error",
                errorCode = 102,
                errorMsg = errorMsg
            )
        }
    }

    /**
     * The view model makes the API call. Any thrown failure goes to routeApiFailure, which picks a
     * retry screen or the end of the workflow, and the Result is returned to the caller as well.
     */
    suspend fun startApiFlow(
        apiFlowUIState: WorkflowUIState.ApiCall,
        fetchAnalysis: Boolean = false
    ): Result<Unit> = coroutineScope {
        runCatching {
            viewModel.startApiCall(apiFlowUIState, fetchAnalysis)
        }.onFailure { routeApiFailure(apiFlowUIState, it) }
    }

    /**
     * The barcode module runs in its own coroutineScope, so this call returns only after that
     * module's work and its children complete.
     */
    suspend fun startBarcodeFlow(barcodeUIState: WorkflowUIState.BarcodeCapture) =
        coroutineScope { StartBarcodeFlowCoroutine(this@HKMainActivity, barcodeUIState)(this) }

    /**
     * Runs processDocCapture inside a coroutineScope, so this call returns only after the capture
     * and its error handling have finished.
     */
    suspend fun startDocFlow(docUIState: WorkflowUIState.DocCapture) =
        coroutineScope { processDocCapture(this@HKMainActivity, docUIState) }

    /**
     * Retry screen with the network error text. Taking the retry, with the network available, runs
     * HandleDocModuleFailureCoroutine for the same document state.
     */
    fun handleDocModuleFailure(docFlowUIState: WorkflowUIState.DocCapture) {
        log(
            LogLevel.DEBUG,
            "handleDocModuleFailure() called with docFlowUIState = $docFlowUIState"
        )
        handleModuleFailure { HandleDocModuleFailureCoroutine(this, docFlowUIState)() }
    }

    /** The OCR answered that it can't read the document: its reason shows with the module's retry, and back leaves. */
    fun handleDocOcrFailure(docFlowUIState: WorkflowUIState.DocCapture, reason: String?) {
        // The OCR reason replaces the default network text; if the reason is null, showRetry
        // leaves the title text as it was.
        handleModuleFailure(reason) { HandleDocModuleFailureCoroutine(this, docFlowUIState)() }
        // Must follow handleModuleFailure, which sets ignoreBackPress to true; clearing it
        // afterwards is what lets back leave this screen.
        ignoreBackPress = false
    }

    suspend fun startFaceFlow(faceUIState: WorkflowUIState.FaceCapture) =
        coroutineScope { StartFaceFlowCoroutine(this@HKMainActivity, faceUIState)(this) }

    /** The face module failed on the network: the workflow screen offers to run it again. */
    fun handleFaceModuleFailure(faceFlowUIState: WorkflowUIState.FaceCapture) {
        logD("handleFaceModuleFailure() called with faceFlowUIState = $faceFlowUIState")
        // Retrying runs HandleFaceModuleFailureCoroutine for the same face state, once the network
        // is available.
        handleModuleFailure { HandleFaceModuleFailureCoroutine(this, faceFlowUIState)() }
    }

    /**
     * Delegates to startFaceFlow and drops its return value.
     */
    suspend fun processFaceCapture(capture: WorkflowUIState.FaceCapture) {
        startFaceFlow(capture)
    }

    /**
     * Turns a capture failure into a workflow outcome. If the user cancelled and the view model
     * can step back, nothing more happens. A cancel with no step to go back to ends as
     * user_cancelled, and any other HVException ends as error. Both of those use the mapped code
     * and fall back to the throwable's message.
     */
    internal fun processHVBridgeError(method: String, t: Throwable, errorCode: Int?, errorMsg: String?) {
        logD("processHVBridgeError() called with: method = $method, t = $t, errorCode = $errorCode, errorMsg = $errorMsg")
        if (t is HVException) {
            logE("processHVBridgeError: $method: hvError: ${t.error?.errorMessage}, hvResponse: ${t.response}")
            // HVError code 3 is the user cancelling the capture
            val isUserCancellation = t.error?.errorCode == 3
            // Only a user cancellation asks the view model to step back; for other errors
            // flowBackHandled is true just so the check below can read it.
            val flowBackHandled = if (isUserCancellation) {
                mainVM.handleBackPressed()
            } else true
            logD("processHVBridgeError() isUserCancellation: $isUserCancellation, flowBackHandled: $flowBackHandled")
            // Example: code 3 with a previous step gives true and false here, so the activity
            // stays open; code 3 on the first step gives user_cancelled; code 5 gives error.
            if (!isUserCancellation || !flowBackHandled) {
                handleStatus(
                    status = if (isUserCancellation) "user_cancelled" else "error",
                    errorCode = HyperKycError.mapIfRequired(errorCode),
                    errorMsg = errorMsg ?: t.message,
                )
            }
        } else {
            // Errors that are not HVException keep the caller's error code unmapped and always end
            // the workflow as "error".
            logE("processHVBridgeError: $method", t)
            handleStatus(
                status = "error",
                errorCode = errorCode,
                errorMsg = t.message,
            )
        }
    }

    /** A video statement module (v1): its statements screen. */
    fun startVideoStatementFlow(videoStatementUIState: WorkflowUIState.VideoStatement) {
        logD("startVideoStatementFlow() called with: videoStatementUIState = $videoStatementUIState")
        // The v1 statements screen gets the whole UI state as its "videoStatementUIState"
        // argument.
        showFragment(VideoStatementFragment(), bundleOf("videoStatementUIState" to videoStatementUIState))
    }

    /** A video statement module (v2): its recording screen. */
    fun startVideoStatementV2Flow(videoStatementUIState: WorkflowUIState.VideoStatementV2) {
        logD("startVideoStatementV2Flow() called with: videoStatementUIState = $videoStatementUIState")
        // The v2 recording screen uses the key "videoStatementV2UIState", which differs from v1's
        // key.
        showFragment(VideoStatementV2Fragment(), bundleOf("videoStatementV2UIState" to videoStatementUIState))
    }

    /** A workflow with session recording: the recording starts with its first module. */
    private fun startSessionRecording() {
        // Workflows without a sessionRecording block return here, so nothing is recorded and
        // stopSessionFlow later finds no active recording.
        val sessionRecording = viewModel.workflowConfig.properties?.sessionRecording ?: return
        logD("startSessionRecording() called")
        val recorder = ScreenRecorder.instance
        // A configured upload URL is made absolute through Endpoints; without one the default
        // session recording endpoint is used.
        recorder.uploadUrl = sessionRecording.uploadUrl?.let { Endpoints.absolute(it) } ?: Endpoints.sessionRecordingUpload()
        recorder.uploadRecordingInAppReview = sessionRecording.uploadRecordingInAppReview
        // The file name joins the transaction id with the current time in milliseconds, as
        // "<transactionId>_<millis>.mp4" under hv/sessionRecording in the app's files directory,
        // so repeated runs of one transaction don't overwrite each other.
        recorder.startRecording(
            this, File(filesDir, "hv/sessionRecording/${hyperKycConfig.transactionId}_${System.currentTimeMillis()}.mp4")
        ) {}
    }

    internal fun stopSessionFlow(stopSessionFlowUiState: WorkflowUIState.StopSessionRecording) {
        logD("stopSessionFlow() called with: stopSessionFlowUiState = $stopSessionFlowUiState")
        // Read before any branch so the review screen and the upload both see the recorder's
        // current address and file.
        val uploadUrl = ScreenRecorder.instance.uploadUrl
        val filePath = ScreenRecorder.instance.filePath
        // showRecordingReview and uploadRecordingInAppReview both lead to the same review fragment
        // with the same arguments; with neither set, the recording is uploaded with consent "yes".
        if (stopSessionFlowUiState.showRecordingReview) {
            val recordingReviewFragment = RecordingReviewFragment(stopSessionFlowUiState)
            showFragment(
                recordingReviewFragment,
                bundleOf(
                    "textConfigs" to (stopSessionFlowUiState.textConfigs?.toMap() ?: mapOf()),
                    "uploadUrl" to uploadUrl,
                    "filePath" to filePath,
                    "showBackButton" to stopSessionFlowUiState.showBackButton,
                    "stopSessionFlowUiState" to stopSessionFlowUiState
                )
            )
        } else if (ScreenRecorder.instance.uploadRecordingInAppReview)
            launchRecordingReview(
                stopSessionFlowUiState,
                viewModel.recordingContext(),
                uploadUrl,
                filePath,
                null
            )
        else {
            // uploadRecording is called before stopRecording. While recording, it only installs
            // the recorder callback, so stopping then hands the finished file straight to the
            // upload.
            uploadRecording(stopSessionFlowUiState, filePath, "yes")
            ScreenRecorder.instance.stopRecording(object : ScreenRecorder.SessionStopCallback {
                override fun onSessionFinish() {}
                override fun onSessionFailure(error: HVError) {
                    // A failure to stop the recording ends the whole workflow as an error with the
                    // recorder's own code and message.
                    handleStatus("error", errorCode = error.errorCode, errorMsg = error.errorMessage)
                }
            })
        }
    }

    /**
     * The session recording is reviewed before its upload, as the recording's settings ask: the
     * review screen, with the recording's upload address and file.
     */
    fun launchRecordingReview(
        state: WorkflowUIState.StopSessionRecording,
        context: android.content.Context,
        uploadUrl: String?,
        filePath: String?,
        onReviewed: (() -> Unit)?
    ) {
        // The context parameter is only logged here; the fragment itself gets the URL, the file
        // path and the state.
        logD("launchRecordingReview() called with: context = $context, uploadUrl = $uploadUrl, filePath = $filePath")
        showFragment(
            RecordingReviewFragment(state),
            bundleOf(
                "textConfigs" to (state.textConfigs?.toMap() ?: mapOf()),
                "uploadUrl" to uploadUrl,
                "filePath" to filePath,
                "showBackButton" to state.showBackButton,
                "stopSessionFlowUiState" to state
            )
        )
        // The callback runs right after the review fragment is shown, not when the user finishes
        // the review.
        onReviewed?.invoke()
    }

    /**
     * Sends the session recording (once its file is written) to its upload address, with the
     * user's [consent] ("yes"/"no"), and the workflow goes on; a failed upload offers a retry.
     */
    fun uploadRecording(state: WorkflowUIState.StopSessionRecording, filePath: String?, consent: String) {
        logD("uploadRecording() called with: state = $state, filePath = $filePath, consent = $consent")
        val recorder = ScreenRecorder.instance
        // Uses the recorder's address, or the default session recording endpoint when it has none.
        val uploadUrl = recorder.uploadUrl ?: Endpoints.sessionRecordingUpload()
        // Clears the recorder, then either moves the flow on without uploading, when there is no
        // usable file, or posts it as a multipart form.
        val upload: suspend (File?) -> Unit = upload@{ file ->
            ScreenRecorder.clear()
            // A null file or a path that is not a regular file skips the upload and lets the
            // workflow continue.
            if (file == null || !file.isFile) {
                viewModel.flowForwardOrFinish()
                return@upload
            }
            // The multipart form has three parts: the video as "recording" with type video/mp4,
            // the consent text, and the module's tag as "moduleId".
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("recording", file.name, file.asRequestBody("video/mp4".toMediaType()))
                .addFormDataPart("consent", consent)
                .addFormDataPart("moduleId", state.tag)
                .build()
            // The call carries the headers built from hyperKycConfig. The response is closed by
            // use, and a failed call or a non-2xx status both count as not sent.
            val sent = NetworkRepo.customApiCall(uploadUrl, "post", NetworkRepo.headers(hyperKycConfig), body)
                .map { response -> response.use { it.isSuccessful } }.getOrDefault(false)
            // A failed upload shows the retry screen; retrying calls uploadRecording again with
            // the same file path and consent.
            if (sent) viewModel.flowForwardOrFinish()
            else handleModuleFailure { uploadRecording(state, file.path, consent) }
        }
        // While still recording, the upload waits for the recorder callback that delivers the
        // finished file; otherwise it starts now with the given path, and a null path means no
        // file.
        if (recorder.isRecording) recorder.mCallback = { file -> lifecycleScope.launch { upload(file) } }
        else lifecycleScope.launch { upload(filePath?.let { File(it) }) }
    }

    /**
     * The end state a module shows when it ends: a tick or a cross and its text, over the screen
     * for a moment; then [onEndStateAnimationFinished] runs. [moduleCompleted]: the workflow ends
     * here, so the end state stays. [userCanceled] clears it.
     */
    fun updateEndState(
        userCanceled: Boolean,
        success: Boolean? = null,
        moduleCompleted: Boolean = false,
        onEndStateAnimationFinished: () -> Unit = {}
    ) {
        logD("updateEndState() called with: userCanceled = $userCanceled, success = $success, moduleCompleted = $moduleCompleted")
        // Any earlier end-state animation is cancelled first, so its delayed steps can't change
        // the views after this call.
        flowJob?.cancel()
        flowJob = lifecycleScope.launch {
            binding.apply {
                // A user cancel hides all three view groups at once with no delay, and the
                // callback is not called in that branch.
                when (userCanceled) {
                    true -> {
                        progressGroup.isVisible = false
                        successFailGroup.isVisible = false
                        containerReferral.isVisible = false
                    }

                    false -> {
                        progressGroup.isVisible = true
                        successFailGroup.isVisible = false
                        containerReferral.isVisible = true
                        // The progress group shows for 750 ms, half of END_STATE_DURATION_MS,
                        // before the result appears.
                        delay(END_STATE_DURATION_MS / 2)
                        when {
                            // A null success is handled like false and shows the failure state.
                            success == true -> {
                                ivSuccessFail.setImageResource(R.drawable.ic_circle_check)
                                tvSuccessFail.setText(R.string.hk_end_state_success)
                            }

                            else -> {
                                ivSuccessFail.setImageResource(R.drawable.ic_circle_close)
                                tvSuccessFail.setText(R.string.hk_end_state_failure)
                            }
                        }
                        progressGroup.isVisible = false
                        successFailGroup.isVisible = true
                        delay(END_STATE_DURATION_MS)
                        // With moduleCompleted true the referral container stays visible after the
                        // animation, so the end state remains on screen as the workflow ends.
                        if (!moduleCompleted) containerReferral.isVisible = false
                        // Runs only if the coroutine was not cancelled during the two delays; a
                        // newer updateEndState call cancels this one and so skips it.
                        onEndStateAnimationFinished()
                    }
                }
            }
        }
    }

    fun startNFCFlow(nfcUIState: WorkflowUIState.NFCReader) {
        log(
            LogLevel.DEBUG,
            "startNFCFlow() called with: nfcUIState = $nfcUIState"
        )
        // With instructions enabled the instruction screen shows first. Otherwise the reader shows
        // at once under the "nfcFragment" tag, which onNewIntent needs in order to find it.
        if (nfcUIState.showInstruction) {
            showFragment(
                NfcInstructionFragment(),
                bundleOf("nfcReaderUIState" to nfcUIState)
            )
        } else {
            showFragment(
                NFCReaderFragment(),
                bundleOf("nfcUIState" to nfcUIState),
                tag = "nfcFragment"
            )
        }
    }

    /** An answer other than 2xx, or no answer at all, gets the API module's retry screens. */
    private fun routeApiFailure(state: WorkflowUIState.ApiCall, t: Throwable) = when (t) {
        is MainViewModel.ApiCallException -> handleCustomApiExceptions(state, t.statusCode, t.responseBody, false)
        is IOException -> handleApiModuleFailure(state)
        else -> handleCustomApiExceptions(state, null, t.message, true)
    }


    /**
     * Two passes. First every required key missing from the inputs is listed in one error, so
     * required {name, photo} with inputs {name} ends with "photo not found in inputs". Then each
     * value is checked against its declared type, and the first mismatch ends the workflow.
     */
    private fun validateInputs(config: WorkflowConfig): Boolean {
        logD("validateInputs() called with: config = $config")
        // Keys are compared only against the input map's keys, so a key that is present with a
        // null value passes this first pass.
        val missingInputs = config.properties?.inputsRequired
            ?.filter { !hyperKycConfig.inputs.keys.contains(it.key) }?.map { it.key }
        if (!missingInputs.isNullOrEmpty()) {
            finishWithError(
                "${missingInputs.joinToString()} not found in inputs"
            )
            return false
        }

        config.properties?.inputsRequired?.forEach { (key, type) ->
            val actualValue = hyperKycConfig.inputs[key]
            // A null or String value must match "string" and be non-blank, or be an existing file
            // path for "image". Numbers must be declared "number" and Booleans "boolean". Any
            // other value type is accepted as it is.
            val isValid = when (actualValue) {
                null, is String -> when (type) {
                    "string" -> !(actualValue as CharSequence?).isNullOrBlank()
                    "number" -> false
                    "boolean" -> false
                    "image" -> {
                        // A null image value throws inside runCatching and counts as a missing
                        // file, giving "File null does not exist".
                        val fileExists = runCatching { File(actualValue!! as String).exists() }
                        // A SecurityException means the file can't be checked without a
                        // permission, and it gets its own message instead of "does not exist".
                        if (fileExists.exceptionOrNull() is SecurityException) {
                            finishWithError("File $actualValue is not accessible, please ensure necessary permissions are granted")
                            return false
                        }
                        if (!fileExists.getOrDefault(false)) {
                            finishWithError("File $actualValue does not exist")
                            return false
                        }
                        true
                    }

                    else -> TODO("Unsupported type: $type")
                }

                is Number -> type == "number"
                is Boolean -> type == "boolean"
                else -> true
            }
            // Example: key "age" declared "number" with the String "30" ends with: value "30" for
            // key "age" is not of the expected type "number".
            if (!isValid) {
                finishWithError(
                    "value \"$actualValue\" for key \"$key\" is not of the expected type \"$type\""
                )
                return false
            }
        }
        return true
    }

    /**
     * Kept as a field so the Target stays strongly referenced while Picasso loads; Picasso holds
     * targets weakly, so a local one could be collected before the bitmap arrives.
     */
    lateinit var target: Target

    /**
     * Sets the same image as the background of both the activity content and the module frame, or
     * clears both when there is no image.
     */
    fun loadBackground(defaultBackgroundImage: String?) {
        // One Target serves both loads. Each loaded bitmap sets both views, each with its own
        // BitmapDrawable, and a failure clears both.
        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                logD("Background image loaded ")
                binding.HKMainActivityContent.background = BitmapDrawable(resources, bitmap)
                binding.flContent.background = BitmapDrawable(resources, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                logD("Background image load failed ")
                binding.HKMainActivityContent.background = null
                binding.flContent.background = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                logD("Background image loading ")
            }
        }
        // A null or empty image name clears both backgrounds at once, and no load is started.
        if (defaultBackgroundImage.isNullOrEmpty()) {
            binding.HKMainActivityContent.background = null
            binding.flContent.background = null
        } else {
            // Both views are loaded with the same Target, so whichever load finishes sets both
            // backgrounds.
            BackgroundImageLoader.loadBackground(binding.HKMainActivityContent, defaultBackgroundImage, target)
            BackgroundImageLoader.loadBackground(binding.flContent, defaultBackgroundImage, target)
        }
    }


    /**
     * Sets up the retry area. Retry runs moduleFailureCallback. Cancel, when it shows, ends the
     * workflow with the given code and text. show decides whether the title and retry button are
     * visible.
     */
    fun showRetry(
        show: Boolean,
        errorCode: Int? = null,
        @StringRes retryTitleRes: Int? = null,
        retryError: String? = null,
        moduleFailureCallback: (() -> Unit)? = null
    ) {
        logD("showRetry() called with: show = $show, retryTitleRes = $retryTitleRes, retryError = $retryError")

        var hasRetried = false

        // Only showing the area sets ignoreBackPress; hiding it leaves the flag alone, so callers
        // clear it themselves.
        if (show) ignoreBackPress = true

        val binding = this.binding
        // The cancel button starts hidden each time; nothing in this method makes it visible
        // again.
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            hasRetried = true
            moduleFailureCallback?.invoke()
        }

        // Button texts come from the "commons" text config when it has them, otherwise from the
        // string resources.
        binding.btnRetry.text = DebugFlags.toText(
            viewModel.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)
        binding.btnCancel.text = DebugFlags.toText(
            viewModel.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)
        binding.btnCancel.setOnClickListener {
            handleStatus(
                status = "error",
                errorCode = errorCode,
                errorMsg = retryError,
            )
        }
        // A given title resource is applied after the retry text and so replaces it when both are
        // passed.
        retryError?.let { binding.tvRetryTitle.text = it }
        retryTitleRes?.let(binding.tvRetryTitle::setText)

        // Only the title and the retry button follow show; the cancel button and the content frame
        // are handled by callers.
        DebugFlags.setVisibilities(arrayOf<View>(binding.tvRetryTitle, binding.btnRetry)) { it.isVisible = show }
    }

    /** A config is loading: the retry view goes (it comes back with [showRetry] true) while the loader shows. */
    fun showLoader(showRetry: Boolean) = showRetry(showRetry)

    /**
     * Blocks back and hides the module content. A 5xx status, or a failure flagged as I/O, gets a
     * retry screen; every other status ends the workflow as error, with that status as the code
     * and the body as the message.
     */
    fun handleCustomApiExceptions(
        apiFlowUIState: WorkflowUIState.ApiCall,
        errorCode: Int?,
        responseBody: String?,
        isIoe: Boolean
    ) {
        logD("handleCustomApiExceptions() called with: apiFlowUIState = $apiFlowUIState")
        ignoreBackPress = true
        binding.flContent.visibility = View.GONE

        // Server errors and I/O failures get a retry screen; anything else ends the flow with an error
        val isServerError = (500..599).contains(errorCode) || isIoe

        if (isServerError) {
            // A null or blank response body is replaced by a fixed title for the retry screen.
            val errorMsgTitle = responseBody.takeUnless { it.isNullOrBlank() }
                ?: "Something is wrong with the API response"
            showJsonExceptionRetry(errorCode, null, errorMsgTitle) {
                // Without a network the tap does nothing beyond bumping retryCount, and the retry
                // screen stays as it is.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The retry screen goes before the call: a call that fails at once shows it again.
                    showRetry(false)
                    binding.flContent.visibility = View.VISIBLE
                    ignoreBackPress = false
                    lifecycleScope.launch { startApiFlow(apiFlowUIState, false) }
                }
            }
            // The loader is hidden so it doesn't show over the retry screen.
            binding.lavLoader.visibility = View.GONE
        } else {
            handleStatus(
                status = "error",
                errorCode = errorCode,
                errorMsg = responseBody,
            )
        }
    }

    /**
     * The default retry text is evaluated at each call, so it follows the current text configs;
     * the retry screen uses error code 111.
     */
    fun handleModuleFailure(retryError: String? = getNetworkErrorMessage(), block: suspend () -> Unit) {
        logD("handleModuleFailure() called")
        ignoreBackPress = true
        binding.flContent.visibility = View.GONE
        // A retry tap with no network does nothing and leaves the screen up. With a network, the
        // screen goes, the content and back key come back, and block runs in the lifecycle scope.
        showRetry(true, 111, retryError = retryError, moduleFailureCallback = {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showRetry(false)
                binding.flContent.visibility = View.VISIBLE
                ignoreBackPress = false
                lifecycleScope.launch { block() }
            }
        })
    }

    /**
     * Like showRetry with show = true, but each retry tap bumps retryCount, and the cancel button
     * appears once three retries have been counted.
     */
    fun showJsonExceptionRetry(
        errorCode: Int?,
        retryTitle: Int?,
        retryError: String?,
        moduleFailureCallback: () -> Unit,
    ) {
        logD(
            "showJsonExceptionRetry() called with: show = true, retryTitleRes = $retryTitle, retryError = $retryError, errorCode = $errorCode"
        )
        ignoreBackPress = true
        val binding = this.binding
        // Hidden first, so the cancel button is only visible when the count check at the end of
        // this call shows it.
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            retryCount++
            moduleFailureCallback()
        }

        binding.btnRetry.text = DebugFlags.toText(
            viewModel.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)
        binding.btnCancel.text = DebugFlags.toText(
            viewModel.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)
        // Cancel ends the workflow with the status code and the retry text shown on this screen.
        binding.btnCancel.setOnClickListener {
            handleStatus(
                status = "error",
                errorCode = errorCode,
                errorMsg = retryError,
            )
        }
        retryError?.let { binding.tvRetryTitle.text = it }
        retryTitle?.let(binding.tvRetryTitle::setText)
        // The title and retry button are always shown here, whatever state they were in.
        DebugFlags.setVisibilities(arrayOf<View>(binding.tvRetryTitle, binding.btnRetry)) { it.isVisible = true }
        // After repeated retries the user may also cancel
        if (retryCount >= 3) {
            binding.btnCancel.visibility = View.VISIBLE
        }
    }

    /**
     * Only replaces the retry button's listener. Each tap bumps retryCount and runs onRetry, or,
     * when onRetry is null, resets the end-state views through retry.
     */
    private fun showJsonExceptionRetry(onRetry: (() -> Unit)? = null) {
        with(binding) {
            btnRetry.setOnClickListener {
                logD("showJsonExceptionRetry: onRetry clicked $retryCount")
                retryCount++
                if (onRetry != null) {
                    onRetry()
                } else {
                    lifecycleScope.launch {
                        retry(this@HKMainActivity)
                    }
                }
            }
        }
    }

    /**
     * A result that could not be delivered gets a retry screen. Retrying, with the network
     * available, runs finishTransaction again with the same arguments and clears hasPendingResult.
     */
    override fun retryFT(
        status: String,
        data: HyperKycData?,
        errorCode: Int?,
        errorMessage: String?,
        performReviewFinish: Boolean,
        performStatePush: Boolean
    ) {
        val builder = StringBuilder()
        builder.append(callerTag()).append(" - ")
        val message = "retryFT() called with: status = $status, data = $data, errorCode = $errorCode, errorMessage = $errorMessage, performReviewFinish = $performReviewFinish, performStatePush = $performStatePush"
        // data.toString() is evaluated only in the debug-only branch of logDebug.
        logDebug(builder, message, " ") { data.toString() }
        binding.flContent.visibility = View.GONE
        // The trailing lambda is showRetry's moduleFailureCallback, so it runs only when the retry
        // button is tapped.
        showRetry(true, 111, retryError = getString(R.string.hk_api_error_message)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                lifecycleScope.launch {
                    // finishTransaction runs in a new coroutine, so the retry screen is hidden
                    // below without waiting for it.
                    finishTransaction(status, data, errorCode, errorMessage, performReviewFinish, performStatePush)
                }
                showRetry(false)
                binding.flContent.visibility = View.VISIBLE
                hasPendingResult = false
            }
        }
    }

    /**
     * The non-null assertion throws if the layout has no view with this id.
     */
    override fun getContentView(): View =
        findViewById<View>(R.id.HKMainActivityContent)!!

    /**
     * Looks up "hk_api_network_error_text" in the "commons" text configs. When there is no such
     * config or text, it falls back to the app's API error string.
     */
    fun getNetworkErrorMessage(): String {
        logDebug(StringBuilder(), callerTag(), " - getNetworkErrorMessage() called ")
        val commons = mainVM.textConfigs["commons"]
        return DebugFlags.toText(
            if (commons != null) DebugFlags.findText(commons, "hk_api_network_error_text") else null
        ) ?: getString(R.string.hk_api_error_message)
    }

    /**
     * Styles the shared views once per creation: the loader animation's color, and the retry and
     * cancel buttons through the SDK's UI config.
     */
    fun initViews() {
        logDebug(StringBuilder(), callerTag(), " - initViews() called ")
        val b = binding
        val loader = b.lavLoader
        InitViewsAnimationColor(this, loader)()
        HyperSnapBridge.uiConfigUtil.customisePrimaryButton(b.btnRetry)
        HyperSnapBridge.uiConfigUtil.customiseSecondaryButton(b.btnCancel)
        // The retry button's icon is removed after the primary-button styling is applied.
        b.btnRetry.setIcon(null)
    }
}
