/*
 * Activity that validates the SDK configuration and reports failures through handleStatus, an
 * inherited method. validateConfig is suspending, so it must run inside a coroutine. The Gson
 * accessor and the error-view handler both read from formViewModel on each call.
 */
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
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.WebViewInfo
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson

class HKMainActivity : HyperKycBaseActivity() {

    /**
     * Holds a platform back callback, a type that exists only from Android 13 (API 33), so any use
     * needs a version check. It stays null until one is assigned.
     */
    private var backCallback: OnBackInvokedCallback? = null

    private var ignoreBackPress: Boolean = false

    /**
     * Validates the SDK configuration and finishes with error code 104 when it is invalid.
     */
    private suspend fun validateConfig() {
        // The pair's first value is the validity flag, and its second is the message passed on as
        // apiResponse.
        val (isValidConfig, configErrorMessage) = formViewModel.validateConfig(hyperKycConfig)

        if (!isValidConfig) {
            handleStatus(
                status = "error",
                moduleId = 104,
                apiResponse = configErrorMessage,
            )
        }
    }

    /**
     * The getter asks the view model for Gson on every read rather than caching it.
     */
    private val getGson: Gson
        get() = formViewModel.getGson()

    // Shows the content again and finishes with the error that was shown
    private fun onErrorViewClick(
        datakey: Int?,
        apiResponse: String?,
        rootView: View
    ) {
        binding.flContent.visibility = View.VISIBLE

        // Both flags take the same WebViewInfo.areYou result, and the data is the view model's
        // current hyperKycData.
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
