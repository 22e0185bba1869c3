package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.window.OnBackInvokedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.ApiFailureCallback
import co.belrabex.hyperkyc.BackPressOwner
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.WebViewInfo
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import com.google.gson.Gson

class HKMainActivity : HyperKycBaseActivity() {

    private var backCallback: OnBackInvokedCallback? = null

    lateinit var formWebViewDriver: BackPressOwner

    private var ignoreBackPress: Boolean = false

    /**
     * Handles results from launched activities such as web views. A successful or failed
     * result is stored as webview data and the flow moves forward, a cancelled one goes back.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            val data = activityResult.data
            val moduleId = data?.getStringExtra("moduleId")

            when (activityResult.resultCode) {
                Activity.RESULT_OK,
                2,
                    -> {
                    // Result code OK reads the "response" extra and code 2 reads the "error"
                    // extra; both go forward the same way.
                    var apiResponse = if (activityResult.resultCode == Activity.RESULT_OK) {
                        data?.getStringExtra("response")
                    } else if (activityResult.resultCode == 2) {
                        data?.getStringExtra("error")
                    } else {
                        null
                    }

                    val webviewData = HyperKycData.WebviewData(apiResponse)
                    // Runs in a coroutine, so the view-model update and the flow step below are
                    // not held back by it.
                    lifecycleScope.launch {
                        BrowserWebviewLaunch(
                            webviewData,
                            moduleId,
                        ).invoke()
                    }

                    formViewModel.updateWebviewData(
                        moduleId = moduleId,
                        webviewData = webviewData,
                    )

                    // During a manual flow the caller decides the next step, so the flow only
                    // moves forward on its own outside one.
                    if (!formViewModel.flowConfig.isManualFlowRunning) {
                        formViewModel.flowForward()
                    }
                }

                Activity.RESULT_CANCELED -> {
                    lifecycleScope.launch {
                        BrowserErrorLaunch(moduleId = moduleId).invoke()
                    }
                    // A cancelled result steps back only outside a manual flow; during one it is
                    // only reported.
                    if (!formViewModel.flowConfig.isManualFlowRunning)
                        onBackPressed()
                }
            }
        }

    override fun onDestroy() {
        // OnBackInvokedDispatcher exists only from API 33. The callback is unregistered and
        // cleared so the dispatcher does not keep it past this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback!!)
            backCallback = null
        }

        // Reading a lateinit property before it is set throws, so the web view is torn down only
        // if one was assigned.
        if (::formWebViewDriver.isInitialized) {
            formWebViewDriver.destroyWebView()
        }
        super.onDestroy()
    }

    protected override val containerId: Int
        get() = R.id.hk_main_activity_content

    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the fragment tagged "nfcFragment" receives new intents; any other intent, or a null
        // one, is ignored here.
        val nfcFragment: Fragment? = supportFragmentManager.findFragmentByTag("nfcFragment")
        if (nfcFragment != null && nfcFragment is NFCReaderFragment && intent != null) {
            nfcFragment.onNewIntent(intent)
        }
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        // Before state is saved, the flow steps back one module unless it is already at the first
        // one (index 0).
        if (formViewModel.currentFlowIndex != 0) {
            formViewModel.moveBackward(
                true,
                null,
                true,
            )
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Validates the SDK configuration and finishes with error code 104 when it is invalid.
     */
    private suspend fun validateConfig() {
        val (isValidConfig, configErrorMessage) = formViewModel.validateConfig(hyperKycConfig)

        if (!isValidConfig) {
            handleStatus(
                status = "error",
                moduleId = 104,
                apiResponse = configErrorMessage,
            )
        }
    }

    internal fun handleApiModuleFailure(apiFlowUIState: WorkflowUIState.ApiCall) {
        logger().debug("handleAPIModuleFailure() called with: apiFlowUIState = $apiFlowUIState")

        // Back presses are ignored while the retry view is shown over the hidden content.
        ignoreBackPress = true
        binding.flContent.visibility = View.GONE
        val errorMsg = getNetworkErrorMessage()
        showRetry(
            isError = true,
            dataKey = 111,
            errMsg = errorMsg,
            callback = ApiFailureCallback(this, apiFlowUIState),
        )
    }

    private fun onBackInvokedCallback() {
        this.onBackPressed()
    }

    private val getGson: Gson
        get() = formViewModel.getGson()

    // Shows the content again and finishes with the error that was shown
    private fun onErrorViewClick(
        datakey: Int?,
        apiResponse: String?,
        rootView: View
    ) {
        binding.flContent.visibility = View.VISIBLE

        handleStatus(
            status = "error",
            data = formViewModel.hyperKycData,
            moduleId = datakey,
            apiResponse = apiResponse,
            isError = WebViewInfo.areYou(this),
            isRetry = WebViewInfo.areYou(this)
        )
    }

    /**
     * Finishes the activity with an error result
     * @param errorMsg The error message to return
     */
    private fun finishWithError(errorMsg: String) {
        logger().debug("finishWithError() called with: errorMsg = $errorMsg")
        // Skipped once finishing has started, so the error result is not reported a second time.
        if (!isFinishing) {
            handleStatus(
                status = "error",
                data = null,
                moduleId = 102,
                apiResponse = errorMsg,
                isRetry = false
            )
        }
    }

    suspend fun startApiFlow(
        apiFlowUIState: WorkflowUIState.ApiCall,
        fetchAnalysis: Boolean = false
    ): Result<Unit> = coroutineScope {
        // Any exception from the API call comes back as a failed Result instead of being thrown to
        // the caller.
        runCatching {
            formViewModel.startApiCall(apiFlowUIState, fetchAnalysis)
        }
    }

}
