package co.belrabex.hyperkyc.ui

import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityExtensions
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.logD
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.launch

class HKMainActivity : HyperKycBaseActivity() {

    var retryCount = 0

    var ignoreBackPress = false

    fun showRetry(
        show: Boolean,
        errorCode: Int? = null,
        @StringRes retryTitleRes: Int? = null,
        retryError: String? = null,
        moduleFailureCallback: (() -> Unit)? = null
    ) {
        logD("showRetry() called with: show = $show, retryTitleRes = $retryTitleRes, retryError = $retryError")

        var hasRetried = false

        // Hiding does not clear this flag, so callers reset it after a retry succeeds.
        if (show) ignoreBackPress = true

        val binding = this.binding
        // Cancel is always hidden here; only showJsonExceptionRetry can show it again.
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            hasRetried = true
            moduleFailureCallback?.invoke()
        }

        binding.btnRetry.text = DebugFlags.toText(
            config.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)
        binding.btnCancel.text = DebugFlags.toText(
            config.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)
        binding.btnCancel.setOnClickListener {
            handleStatus(
                status = "error",
                hkConfig = config.hyperKycConfig,
                errorCode = errorCode,
                errorMsg = retryError,
                isInternetCheckRequired = false,
                hasCorrectionSupported = false,
            )
        }
        retryError?.let { binding.tvRetryTitle.text = it }
        // Runs after the line above, so when both a title resource and an error text are passed,
        // the resource text is what stays on screen.
        retryTitleRes?.let(binding.tvRetryTitle::setText)

        DebugFlags.setVisibilities(arrayOf<View>(binding.tvRetryTitle, binding.btnRetry)) { it.isVisible = show }
    }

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

        // A null errorCode falls outside 500..599, so it reaches the retry branch only when isIoe
        // is true. For example, 503 gets a retry screen and 404 ends the flow.
        if (isServerError) {
            // A null or blank body falls back to the fixed message.
            val errorMsgTitle = responseBody.takeUnless { it.isNullOrBlank() }
                ?: "Something is wrong with the API response"
            showJsonExceptionRetry(errorCode, null, errorMsgTitle) {
                // While offline the click does nothing and the retry screen stays up.
                if (ActivityExtensions.isConnected(this)) {
                    lifecycleScope.launch { startApiFlow(apiFlowUIState, false) }
                    showRetry(false)
                    ignoreBackPress = false
                }
            }
            binding.lavLoader.visibility = View.GONE
        } else {
            handleStatus(
                status = "error",
                hkConfig = config.hyperKycConfig,
                errorCode = errorCode,
                errorMsg = responseBody,
                isInternetCheckRequired = ActivityExtensions.isConnected(this),
                hasCorrectionSupported = ActivityExtensions.isConnected(this),
            )
        }
    }

    fun handleModuleFailure(block: suspend () -> Unit) {
        logD("handleModuleFailure() called")
        ignoreBackPress = true
        binding.flContent.visibility = View.GONE
        showRetry(true, 111, retryError = getNetworkErrorMessage(), moduleFailureCallback = {
            if (ActivityExtensions.isConnected(this)) {
                lifecycleScope.launch { block() }
                showRetry(false)
                binding.flContent.visibility = View.VISIBLE
                ignoreBackPress = false
            }
        })
    }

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
        binding.btnCancel.visibility = View.GONE
        binding.btnRetry.setOnClickListener {
            // Counts across every call of showJsonExceptionRetry, and nothing here resets it.
            retryCount++
            moduleFailureCallback()
        }

        binding.btnRetry.text = DebugFlags.toText(
            config.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_retry_button_text") }
        ) ?: getString(R.string.hk_retry)
        binding.btnCancel.text = DebugFlags.toText(
            config.textConfigs["commons"]?.let { DebugFlags.findText(it, "hk_cancel_button_text") }
        ) ?: getString(R.string.hk_cancel)
        binding.btnCancel.setOnClickListener {
            handleStatus(
                status = "error",
                hkConfig = config.hyperKycConfig,
                errorCode = errorCode,
                errorMsg = retryError,
                isInternetCheckRequired = false,
                hasCorrectionSupported = false,
            )
        }
        retryError?.let { binding.tvRetryTitle.text = it }
        // Set after the error text, so a title resource overrides retryError when both are given.
        retryTitle?.let(binding.tvRetryTitle::setText)
        DebugFlags.setVisibilities(arrayOf<View>(binding.tvRetryTitle, binding.btnRetry)) { it.isVisible = true }
        // After repeated retries the user may also cancel
        if (retryCount >= 3) {
            binding.btnCancel.visibility = View.VISIBLE
        }
    }

}
