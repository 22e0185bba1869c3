package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.window.OnBackInvokedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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

}
