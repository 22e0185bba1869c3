package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.HyperLogger

/**
 * Base of the SDK's screens: the host's config from the launching intent, the shared view model,
 * system-bar insets on the content view, and the way a screen ends with a [HyperKycResult].
 */
abstract class HyperKycBaseActivity : AppCompatActivity() {

    /** Read lazily, so a screen can use it before super.onCreate. */
    val hyperKycConfig: HyperKycConfig by lazy {
        val cacheFilePath = intent.getStringExtra("hyperKycConfig_cacheFilePath")
        if (cacheFilePath != null) {
            mainVM.gson.fromJson(File(cacheFilePath).readText(), HyperKycConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("hyperKycConfig") as HyperKycConfig
        }
    }

    val mainVM: MainViewModel by viewModels()

    /** The id of the view that holds this screen's content. */
    abstract fun getLayoutId(): Int

    abstract fun getContentView(): View

    /** The id of the view that the screen's fragments go into. */
    open val containerId: Int
        get() = getLayoutId()

    override fun onContentChanged() {
        super.onContentChanged()
        ViewCompat.setOnApplyWindowInsetsListener(getContentView()) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
    }

    /**
     * Ends the screen with a result for the host. A large result travels as a cache file; logs
     * are kept only when the status is "error". [isSuccess] marks a workflow that reached its end:
     * the result goes to the host after the workflow completion call ([finishTransaction]);
     * [performStatePush] asks for the transaction's state to be kept on the backend.
     */
    fun finishWithResult(
        status: String,
        data: HyperKycData? = null,
        errorCode: Int? = null,
        errorMsg: String? = null,
        isSuccess: Boolean = false,
        performStatePush: Boolean = false
    ) {
        log("finishWithResult() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg, isSuccess = $isSuccess, performStatePush = $performStatePush")
        if (isSuccess) {
            lifecycleScope.launch { finishTransaction(status, data, errorCode, errorMsg, true, performStatePush) }
            return
        }
        lifecycleScope.launch { EndBelveRaSessionAction(this).endSession() }
        AnalyticsLogger.logUserSessionEndEvent(status)
        val result = HyperKycResult(status, hyperKycConfig.transactionId, data, errorCode, errorMsg)
        val intent = Intent()
        val resultFilePath = CacheFileWriter.writeToCache(
            this, "hv/temp/results/", "hyperKycResult_cacheFilePath", mainVM.gson.toJson(result)
        )
        if (resultFilePath != null) {
            intent.putExtra("hyperKycResult_cacheFilePath", resultFilePath)
        } else {
            intent.putExtra("hyperKycResult", result)
        }
        if (status != "error") {
            HyperLogger.getInstance().deleteLogFolder(filesDir)
        } else {
            // The kept log goes to the backend when the app's remote config asks for it.
            mainVM.hyperKycConfig = hyperKycConfig
            mainVM.context = applicationContext
            HyperLogger.getInstance().createLogZipFile()?.let { logZip ->
                @OptIn(DelicateCoroutinesApi::class)
                GlobalScope.launch(Dispatchers.IO) { mainVM.pushLogs("hyperkyc", logZip) }
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Ends the workflow: with [performReviewFinish], once the workflow completion call answered
     * (see [WorkflowResultHandler.performFinishReview]); else at once.
     */
    suspend fun finishTransaction(
        status: String, data: HyperKycData?, errorCode: Int?, errorMessage: String?,
        performReviewFinish: Boolean, performStatePush: Boolean
    ) {
        if (!performReviewFinish) return finishWithResult(status, data, errorCode, errorMessage, false, performStatePush)
        suspendCoroutineUninterceptedOrReturn<Unit> {
            WorkflowResultHandler.performFinishReview(
                lifecycleScope, this, status, data ?: mainVM.hyperKycData, errorCode, it, errorMessage, true, performStatePush
            )
        }
    }

    /** The completion call again, after its network error dialog. */
    open fun retryFT(
        status: String, data: HyperKycData?, errorCode: Int?, errorMessage: String?,
        performReviewFinish: Boolean, performStatePush: Boolean
    ) {
        lifecycleScope.launch { finishTransaction(status, data, errorCode, errorMessage, performReviewFinish, performStatePush) }
    }

    /**
     * The network error dialog of the completion call: retry (offered when [showRetry]) makes the
     * call again through [retryFT]; cancel ends the workflow with error 111 and [message].
     */
    fun showErrorDialog(
        status: String?,
        data: HyperKycData,
        errorCode: Int?,
        message: String,
        performReviewFinish: Boolean,
        showRetry: Boolean
    ) {
        val dialog = AlertDialog.Builder(this).setMessage(message).setCancelable(false)
            .setNegativeButton(R.string.hk_cancel) { _, _ -> finishWithResult("error", data, 111, message) }
        if (showRetry) {
            dialog.setPositiveButton(R.string.hk_retry) { _, _ ->
                retryFT(status ?: "error", data, errorCode, null, performReviewFinish, false)
            }
        }
        dialog.show()
    }

    /** The review finish of a workflow that reached its end, and the result it hands on. */
    object WorkflowResultHandler {
        /**
         * Makes the workflow completion call and collects its states with a
         * [WorkflowCompletionCollector], which hands the result on. Suspends in a
         * [FinishWithResultContinuation], whose resume comes back here with only that frame.
         */
        @JvmStatic
        fun performFinishReview(
            scope: CoroutineScope?,
            host: HyperKycBaseActivity?,
            status: String?,
            data: HyperKycData?,
            errorCode: Int?,
            continuation: Continuation<*>,
            errorMessage: String?,
            showRetry: Boolean,
            performStatePush: Boolean
        ): Any? {
            val resumed = continuation as? FinishWithResultContinuation
            if (resumed != null && resumed.label and Int.MIN_VALUE != 0) {
                resumed.label -= Int.MIN_VALUE
                return (resumed.suspendResult as Result<*>).getOrThrow()
            }
            @Suppress("UNCHECKED_CAST")
            val frame = FinishWithResultContinuation(continuation as Continuation<Any?>).also {
                it.scope = scope; it.handler = host; it.sessionId = status; it.result = data
                it.retryCount = errorCode; it.message = errorMessage; it.isSuspended = showRetry; it.label = 1
            }
            val viewModel = host!!.mainVM
            viewModel.isProcessing = true
            val states = viewModel.completeWorkflow(host, status.orEmpty(), performStatePush)
            val collector = WorkflowCompletionCollector<NetworkUIState<Unit>>(
                data!!, host, errorCode, status, errorMessage, scope!!, showRetry
            )
            val outcome = suspend { runCatching { states.collect(collector) } }.startCoroutineUninterceptedOrReturn(frame)
            return if (outcome === COROUTINE_SUSPENDED) outcome else (outcome as Result<*>).getOrThrow()
        }

        /** Ends [host] with this result for the host app. */
        @JvmStatic
        fun handleResult(
            scope: CoroutineScope,
            host: HyperKycBaseActivity,
            data: HyperKycData,
            status: String?,
            errorCode: Int?,
            message: String?
        ) {
            scope.launch { host.finishWithResult(status ?: "error", data, errorCode, message) }
        }
    }
}
