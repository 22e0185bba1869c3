/*
 * Validates the KYC configuration, sets up the SDK, fetches the remote config, then hands off to
 * either the web-core activity or the workflow loading activity and passes that screen's result
 * back to the caller. onCreate runs the checks and stops at the first failure. Unless a flow has
 * already started, it initializes the SDK and calls loadWorkflowConfig. A successful fetch goes to
 * startFlow, and a failure shows the retry UI, whose button fetches again. The userCancelled,
 * retryCount and flowStarted fields carry state between these steps, and flowStarted is also kept
 * across recreation.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.AnalyticsLogger
import co.belrabex.hyperkyc.BackgroundImageLoader
import co.belrabex.hyperkyc.BackgroundImageTarget
import co.belrabex.hyperkyc.CacheFileWriter
import co.belrabex.hyperkyc.DefaultStyles
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.HyperSnapBridge
import co.belrabex.hyperkyc.WorkflowLoadingBinding
import co.belrabex.hyperkyc.getWebCoreFailureReason
import co.belrabex.hyperkyc.isDarkTheme
import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.toColorStateList
import co.belrabex.hyperkyc.withViews
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hypersnapsdk.HyperSnapSDK
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch
import belvera.BelveRaSentry
import config.HyperLoggerConfig
import crashreport.CrashGuardConfig
import logging.HyperLogger

internal class HKConfigLoadingActivity :
    HyperKycBaseActivity() {
    override  fun getLayoutId(): Int {
        return R.id.hk_config_loading_activity_content
    }

    override  fun getContentView(): View {
        return findViewById<View>(R.id.workflowLoadingContent)!!
    }

    /**
     * Set by a back press. startFlow checks it before and after building the intent, so a fetch
     * that finishes after the user backed out does not open the next screen.
     */
    private var userCancelled = false
    /**
     * Raised only by the retry button. It feeds the analytics fields, and at 3 or more a failed
     * fetch also shows the cancel button.
     */
    private var retryCount = 0
    /**
     * Set true just before the child activity launches and saved in the bundle, so a recreation
     * while the child is open neither fetches again nor launches a second child.
     */
    private var flowStarted = false
    internal val binding: WorkflowLoadingBinding by lazy { WorkflowLoadingBinding.inflate(layoutInflater) }
    private var backCallback: OnBackInvokedCallback? = null
    private lateinit var target: BackgroundImageTarget
    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the result API requires. Every child result goes to handleActivityResult.
     */
    private val resultLauncher : ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(result)
    }

    /**
     * Latency is measured from this call, so it includes the coroutine dispatch as well as the
     * network fetch. Any throwable from the fetch is caught by runCatching and becomes a failure
     * event plus the retry UI.
     */
    private fun loadWorkflowConfig() {
        log("loadWorkflowConfig() called")
        val startTime = System.currentTimeMillis()
        with(binding) {
            lifecycleScope.launch {
                showRetry(false)
                loader.visibility = View.VISIBLE
                runCatching { NetworkRepo.fetchRemoteConfig(hyperKycConfig) }
                    .onSuccess { remoteConfig ->
                        logFetchStatus("success", null, null, System.currentTimeMillis() - startTime)
                        startFlow(remoteConfig)
                    }
                    .onFailure { error ->
                        loader.visibility = View.GONE
                        logFetchStatus("failed", error, error.message, System.currentTimeMillis() - startTime)
                        showRetry(true, retryError = error.message)
                    }
            }
        }
    }

    fun initViews() {
        log("initViews() called")
        with(binding) {
            btnRetry.setOnClickListener {
                // The count is raised before the reload, so that attempt's analytics event already
                // reports it. For example, the first tap logs wasRetried true and retryAttempts 1.
                retryCount++
                lifecycleScope.launch {
                    loadWorkflowConfig()
                }
            }
            HyperSnapBridge.uiConfigUtil.customisePrimaryButton(binding.btnRetry)
            HyperSnapBridge.uiConfigUtil.customiseSecondaryButton(binding.btnCancel)
            // Runs after the primary-button customisation, so the retry button shows no icon even
            // if the customisation set one.
            binding.btnRetry.icon = null
            val backgroundImage = HyperSnapSDK.getInstance().hyperSnapSDKConfig?.uiConfig?.backgroundImage
            target = BackgroundImageTarget(this@HKConfigLoadingActivity)
            if (!backgroundImage.isNullOrEmpty()) {
                BackgroundImageLoader.loadBackground(binding.workflowLoadingContent, backgroundImage, target)
            } else {
                binding.workflowLoadingContent.background = null
            }

            with(loader) {
                DefaultStyles.applyDefaultStyle(this)
                // The custom colour is applied only when it converts to a ColorStateList.
                // Otherwise the default style from the line above remains.
                HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors?.animationPrimaryColor?.let {
                    it.toColorStateList()?.let {
                        DefaultStyles.applyAnimationColor(this, it)
                    }
                }
                visibility = View.VISIBLE
            }
        }
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33. The callback routes to onBackPressed,
        // so gesture and key back both cancel the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = OnBackInvokedCallback { onBackPressed() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backCallback!!
            )
        }
    }

    override fun onBackPressed() {
        log("onBackPressed() called")
        userCancelled = true
        finishWithResult(
            "user_cancelled",
            errorCode = 103,
            isSuccess = false
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        log("onConfigurationChanged: newConfig = $newConfig")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both branches pass the same theme mode to the SDK and differ only in window background
        // colour. This is done before super.onCreate.
        if (hyperKycConfig.hkThemeMode.isDarkTheme(this)) {
            window.setBackgroundDrawable(ColorDrawable(getColor(R.color.hk_dark_background)))

            HyperSnapSDK.setHKThemeMode(hyperKycConfig.hkThemeMode.toHyperSnapThemeMode())
        } else {
            window.setBackgroundDrawable(ColorDrawable(getColor(R.color.hk_light_background)))
            HyperSnapSDK.setHKThemeMode(hyperKycConfig.hkThemeMode.toHyperSnapThemeMode())
        }
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        log("onCreate() called with: savedInstanceState = $savedInstanceState")
        initViews()
        registerBackCallback()

        // A fresh session ID is generated on every creation, including recreation.
        mainVM.sessionId = UUID.randomUUID().toString()

        log("validateSdkConfig() called")
        with(hyperKycConfig) {
            log("validateSdkConfig() appId: $appId")
            // Two auth modes exist. With appId/appKey, both must be non-blank. With an access
            // token, the token must be non-blank, and a blank appId alongside it is reported as an
            // invalid token.
            if (isAppIdAppKeyInit) {
                if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                    finishWithError("appId or appKey cannot be empty")
                    return
                }
            }
            if (!isAppIdAppKeyInit) {
                if (accessToken.isNullOrBlank()) {
                    finishWithError("accessToken cannot be empty")
                    return
                } else if (appId.isNullOrBlank()) {
                    finishWithError("invalid accessToken")
                    return
                }
            }
            // Checks run in order and the first failure finishes with code 101 and returns,
            // skipping SDK init and the fetch.
            if (workflowId.isBlank()) {
                finishWithError("workflowId cannot be empty")
                return
            }else if (transactionId.isBlank()) {
                finishWithError("transactionId cannot be empty")
                return
            }
            else if (defaultLangCode != null) {
                // Validate ISO 639 language code
                val langCode = defaultLangCode
                langCode.log("isValidLangCode(): called with $langCode")
                // getISOLanguages lists two-letter ISO 639 codes, matched case-insensitively, so
                // "EN" passes while "eng" or "en-US" fail.
                val isValidLanguage = Locale.getISOLanguages().any {
                    it.equals(langCode, ignoreCase = true)
                }
                if (!isValidLanguage) {
                   finishWithError("defaultLangCode: '$defaultLangCode' is not a valid/supported language code")
                    return
                }
            }

            // Logger setup and prefetch stop run only on first creation. SDK init and the config
            // fetch run on every creation, including recreation, until the flow has started.
            if (savedInstanceState == null) {
                // The log name joins appId and transactionId, for example "a1_t9". A null appId
                // yields "null_t9" through string interpolation.
                HyperLogger.getInstance().setup(
                    applicationContext.filesDir,
                    HyperLoggerConfig("${appId}_${transactionId}")
                )
                // Crashes in the SDK's code are reported until the workflow ends, with this log.
                BelveRaSentry.initialize(
                    "production",
                    CrashGuardConfig(
                        listOf("co.belrabex"),
                        metadataMap + mapOf("appId" to appId.orEmpty(), "workflowId" to workflowId, "transactionId" to transactionId)
                    ),
                    applicationContext
                )

                NetworkRepo.stopWebCorePrefetch()
            }

            // A missing bundle or missing key both give false.
            flowStarted = savedInstanceState?.getBoolean("flowStarted") == true
            // SDK init and the fetch run in one coroutine, so the fetch starts only after
            // initHyperSnapSDK returns.
            if (!flowStarted) lifecycleScope.launch {
                HyperSnapBridge.initHyperSnapSDK(
                    applicationContext,
                    this@HKConfigLoadingActivity.hyperKycConfig,
                    this@HKConfigLoadingActivity.hyperKycConfig.useLocation
                )
                loadWorkflowConfig()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("flowStarted", flowStarted)
    }

    override fun onDestroy() {
        // Unregisters only what registerBackCallback registered, then clears the reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback!!)
            backCallback = null
        }
        super.onDestroy()
    }

    private fun handleActivityResult(result: ActivityResult) {
        // Prefetch data is reset first. The child's result code and data are then passed to the
        // caller unchanged, and this activity closes.
        NetworkRepo.resetPrefetchDataAndRawConfigJSONs()
        setResult(result.resultCode, result.data)
        finish()
    }

    // Analytics: Log remote config fetch status
    private fun logFetchStatus(
        status: String,
        error: Throwable?,
        errorMessage: String?,
        latencyMs: Long
    ) {
        // Every event carries these fields. retryCount appears twice, once as a boolean and once
        // as a count.
        val eventData = mutableMapOf<String, Any?>(
            "appId" to hyperKycConfig.appId,
            "transactionId" to hyperKycConfig.transactionId,
            "workflowId" to hyperKycConfig.workflowId,
            "fetchStatus" to status,
            "latencyMs" to latencyMs,
            "wasRetried" to (retryCount > 0),
            "retryAttempts" to retryCount
        )

        // Failures add errorType, the exception's simple class name, and an errorMessage that
        // prefers localizedMessage, then the passed message, then "Unknown".
        if (status == "failed") {
            eventData["errorType"] = error?.javaClass?.simpleName ?: "Unknown"
            eventData["errorMessage"] = error?.localizedMessage ?: errorMessage ?: "Unknown"
        }

        log("logRemoteConfigFetchStatus called with: $eventData")
        AnalyticsLogger.logRemoteConfigEvent(eventData)
    }

    fun startFlow(remoteConfig: HSRemoteConfig) {
        log("startFlow() called called with : $remoteConfig")
        if (userCancelled) {
            return
        }
        val webCore = remoteConfig.getIsWebCoreEnabled()
        if (webCore) {
            // A non-null reason means web core cannot run here, so the flow ends with code 127 and
            // that reason's message instead of launching.
            val error = applicationContext.getWebCoreFailureReason()
            error?.let {
                log("WebCore is not supported on this device")
                finishWithResult(
                    "error",
                    errorCode = 127,
                    errorMsg = it.errorMessage,
                    isSuccess = false
                )
                return
            }
        }
        val targetActivityClass =
            if (webCore) HKWebCoreActivity::class.java else WorkflowLoadingActivity::class.java
        val intent = Intent(this, targetActivityClass)

        // Serialize config to a cache file; fall back to the intent extra
        val serializedConfig = mainVM.gson.toJson(hyperKycConfig)
        val cacheFilePath = CacheFileWriter.writeToCache(
            this,
            "hv/temp/configs/",
            "hyperKycConfig_cacheFilePath",
            serializedConfig
        )

        if (cacheFilePath != null) {
            intent.putExtra("hyperKycConfig_cacheFilePath", cacheFilePath)
        } else {
            intent.putExtra(
                "hyperKycConfig",
                hyperKycConfig
            )
        }

        // Only web-core launches carry the request action and the remote config.
        if (webCore) {
            intent.action = "co.belrabex.hyperkyc.REQUEST"
            intent.putExtra("remoteConfig", remoteConfig)
        }
        if (userCancelled) {
            return
        }
        // Set before launching so that a state save during the child activity records the flow as
        // started.
        flowStarted = true
        resultLauncher.launch(intent)
        // The zero arguments turn off the transition animation for the hand-off.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /**
     * The cancel listener is replaced on each call, so it reports the error code and message from
     * the latest call. retryError overrides retryTitleRes when both are given. Hiding affects only
     * the title and retry button, and the cancel button is never hidden here.
     */
    fun showRetry(
        show: Boolean,
        retryTitleRes: Int? = null,
        errorCode: Int? = null,
        retryError: String? = null
    ) {
        log("showRetry() called with: show = $show, retryTitleRes = $retryTitleRes, retryError = $retryError")
        with(binding) {
            btnCancel.setOnClickListener {
                lifecycleScope.launch {
                    finishWithResult(
                        "error",
                        errorCode = errorCode,
                        errorMsg = retryError,
                        isSuccess = false
                    )
                }
            }

            if (retryTitleRes != null) tvRetryTitle.setText(retryTitleRes)
            if (retryError != null) tvRetryTitle.text = retryError
            withViews(
                tvRetryTitle,
                btnRetry
            ) {
                visibility = if (show) View.VISIBLE else View.GONE
            }

            // For example, after three retry taps the count is 3, so the next failure shows cancel
            // alongside retry.
            if (retryCount >= 3 && show) {
                btnCancel.visibility = View.VISIBLE
            }

        }
    }

    private fun finishWithError(errorMsg: String) {
        log("finishWithError() called with: errorMsg = $errorMsg")
        // All validation failures use error code 101.
        finishWithResult("error", null, 101, errorMsg, false)
    }

    companion object {

        /**
         * Equals Activity.RESULT_CANCELED, which is 0.
         */
        const val DEFAULT_RESULT_CODE = Activity.RESULT_CANCELED


    }
}
