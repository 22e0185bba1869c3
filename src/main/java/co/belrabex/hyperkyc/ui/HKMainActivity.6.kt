package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import co.belrabex.hyperkyc.CoroutineHelpers
import co.belrabex.hyperkyc.FormViewModel
import co.belrabex.hyperkyc.HVException
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.WebViewFragment
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File

internal class HKMainActivity : HyperKycBaseActivity() {

    private val viewModel: FormViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(FormViewModel::class.java)
    }
    private var state: ActivityState? = null
    private var errorCount = 0

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            HandleResultCallbackCoroutine(this, result)
        }

    // openWebView stands in HKMainActivity.kt, where the in-app browser is launched at once. This
    // part of its browser branch waits for LowMemoryStateHandler: the browser's result kept
    // across process death is used instead of launching the browser again.
    private suspend fun openWebView(webView: WorkflowUIState.WebView) {
        val intent = Intent(this, HKBrowserActivity::class.java)
            try {
                // An active transaction means the browser already ran before the activity was
                // recreated. The flag is cleared first so the stored result is used once, and the
                // next call launches the browser again.
                if (viewModel.transactionStore.isTransactionActive) {
                    viewModel.transactionStore.isTransactionActive = false
                    // State saved before the activity was recreated holds the browser's result
                    val transactionStore = viewModel.transactionStore
                    val tag = webView.tag
                    val value = CoroutineHelpers.withDefaultContext {
                        transactionStore.retrieveState(tag)
                    } as HyperKycData.WebviewData
                    viewModel.updateWebviewData(webView.tag, value)
                    // A result without rawData is handled as the user leaving the browser, so the
                    // flow goes back instead of forward.
                    if (value.rawData != null) viewModel.flowForward()
                    else onBackPressed()
                } else resultLauncher.launch(intent)
            } catch (e: Throwable) {
                // The code defaults to 104 and is replaced by the mapped code when an HVException
                // carries an error; the description falls back to the exception message.
                val apiCode = intArrayOf(104)
                var apiDescription: String? = null
                // The failure is stored under the module tag before any branch is taken, including
                // the early return below.
                viewModel.transactionStore.storeState(
                    HKStateData(error = HVError(104, e.message)),
                    webView.tag,
                    isDestroyed,
                )
                if (e is HVException) {
                    // Error code 3 steps back in the document capture flow and returns, so the
                    // activity is not stopped.
                    if (e.error?.errorCode == 3) {
                        viewModel.handleDocCaptureFlowBack()
                        return
                    } else e.error?.apply {
                        apiDescription = errorMessage
                        apiCode[0] = HyperKycError.mapIfRequired(errorCode)
                    }
                }
                stopActivity(
                    "error",
                    code = apiCode[0],
                    description = apiDescription ?: e.message
                )
            }
    }
}
