/*
 * Declares an internal activity holding a lazily built form view model, a nullable state, an error
 * counter starting at zero, and a launcher that passes each activity result, with this activity,
 * to HandleResultCallbackCoroutine.
 */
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

    /**
     * Built on first access by calling the factory's create directly, so the instance is not
     * stored in this activity's ViewModelStore.
     */
    private val viewModel: FormViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(FormViewModel::class.java)
    }
    private var state: ActivityState? = null
    private var errorCount = 0

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity reaches STARTED, which registerForActivityResult requires.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            HandleResultCallbackCoroutine(this, result)
        }
}
