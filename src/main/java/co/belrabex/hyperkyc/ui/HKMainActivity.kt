package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.view.View
import android.window.OnBackInvokedCallback
import androidx.fragment.app.Y_2
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.ButtonCustomizer
import co.belrabex.hyperkyc.CommonUtils
import co.belrabex.hyperkyc.CoroutineHelper
import co.belrabex.hyperkyc.FormWebViewDriver
import co.belrabex.hyperkyc.HkActivityMainBinding
import co.belrabex.hyperkyc.LogHelper
import co.belrabex.hyperkyc.LogTags
import co.belrabex.hyperkyc.MainViewModel
import co.belrabex.hyperkyc.NetworkUtils
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.StackTraceHelper
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.LogLevel
import app.core3.LoggerProvider

internal class HKMainActivity : BaseActivity() {
    val tag = "hvFacePreview"
    var errorCount = 1

    val binding by lazy {
        HkActivityMainBinding.inflate(
            layoutInflater
        )
    }
    internal lateinit var viewModel: MainViewModel
    lateinit var backPressedCallback: BackPressedCallback
    internal var backCallback: OnBackInvokedCallback? = null
    internal var ignoreBackPress = false
    internal var retryCount = 0
    internal var hasPendingResult = false
    internal var isObserving = false
    var flowJob: Job? = null
    lateinit var formWebViewDriver: FormWebViewDriver

    companion object {
        @JvmStatic
        fun flowForwardOrFinish(activity: HKMainActivity) {
            logDebug(StringBuilder(), callerTag(), " - flowForwardOrFinish() called ")
            activity.mainVM.flowForwardOrFinish()
        }

        @JvmStatic
        fun retry(activity: HKMainActivity) {
            activity.updateEndState2(true, null, false) {}
        }

        // Simple name of the calling class, without anonymous-class suffixes and at most 23 chars before API 26
        private inline fun callerTag(): String {
            // Falls back to the class name, then "N/A", when no caller frame is found.
            var tag = (StackTraceHelper.callerFrame("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: HKMainActivity::class.java.canonicalName ?: "N/A"
            val matcher = LogTags.tagCleanupPattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Older Android rejects log tags longer than 23 characters, so the tag is cut only on
            // those versions.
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
            val logger = LoggerProvider.get()
            if (!LogHelper.log(builder, first, second, logger, LogLevel.DEBUG)) {
                val packageName = runCatching {
                    // Reads the package name through reflection because no Context is available
                    // here; any failure yields an empty name, which skips the debug branch.
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication")
                        .invoke(null)
                    (application as Application).packageName
                }.getOrDefault("")
                if (CommonUtils.isDebugBuild() && packageName.contains("co.belrabex")) {
                    callerTag()
                    debugDetails()
                }
            }
        }
    }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the activity reaches STARTED; registering later throws.
     */
    val resultLauncher = registerForActivityResult(Y_2(5)) { result ->
        handleActivityResult(this, result)
    }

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
        logDebug(builder, message, " ") { data.toString() }
        binding.flContent.visibility = View.GONE
        showRetry2(true, 111, message2 = getString(R.string.hk_api_error_message)) {
            // Without a network, the tap does nothing and the retry screen stays.
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The transaction runs in lifecycleScope, so it is cancelled if the activity is
                // destroyed. The views below are restored right away, without waiting for it to
                // finish.
                lifecycleScope.launch {
                    finishTransaction(status, data, errorCode, errorMessage, performReviewFinish, performStatePush)
                }
                showRetry2(false)
                binding.flContent.visibility = View.VISIBLE
                // Cleared once the retry is dispatched, not when it completes.
                hasPendingResult = false
            }
        }
    }

    override fun getContentView(): View =
        findViewById(R.id.HKMainActivityContent)

    fun getNetworkErrorMessage(): String {
        logDebug(StringBuilder(), callerTag(), " - getNetworkErrorMessage() called ")
        val commons = mainVM.textConfigs["commons"]
        // Uses the configured "commons" text when present, otherwise the bundled error string.
        return CommonUtils.textOrNull(
            if (commons != null) CommonUtils.getText(commons, "hk_api_network_error_text") else null
        ) ?: getString(R.string.hk_api_error_message)
    }

    fun initViews() {
        logDebug(StringBuilder(), callerTag(), " - initViews() called ")
        val b = binding
        val loader = b.lavLoader
        lifecycleScope.launch {
            // Prepares the animation on the IO dispatcher, then applies it on main, since views
            // may only be touched from the main thread.
            CoroutineHelper.onIO { prepareLoaderAnimation() }
            CoroutineHelper.onMain { applyLoaderAnimation(loader) }
        }
        b.btnRetry.setOnClickListener { onRetryClicked(this) }
        ButtonCustomizer.get().customisePrimaryButton(b.btnRetry)
        ButtonCustomizer.get().customiseSecondaryButton(b.btnCancel)
        // Runs after customisation, so it overrides any icon set there.
        b.btnRetry.setIcon(null)
    }

}
