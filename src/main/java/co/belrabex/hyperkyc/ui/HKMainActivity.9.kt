package co.belrabex.hyperkyc.ui

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.d
import co.belrabex.hyperkyc.e
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.app.Application
import android.os.Build
import android.window.OnBackInvokedCallback
import androidx.fragment.app.Y_2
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
import co.belrabex.hyperkyc.StackTraceHelper
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import logging.LogLevel
import app.core3.LoggerProvider

internal class HKMainActivity : HyperKycBaseActivity() {
    private var hasPendingResult = false

    private var retryCount = 0

    private fun showJsonExceptionRetry(onRetry: (() -> Unit)? = null) {
        with(binding) {
            btnRetry.setOnClickListener {
                d { "showJsonExceptionRetry: onRetry clicked $retryCount" }
                // This counts clicks, so it rises before either retry path runs.
                retryCount++
                if (onRetry != null) {
                    onRetry()
                } else {
                    // The default retry runs in lifecycleScope and is cancelled with the
                    // activity's lifecycle.
                    lifecycleScope.launch {
                        retry()
                    }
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
}
