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
import co.belrabex.hyperkyc.RecorderManager
import co.belrabex.hyperkyc.RecordingReviewFragment
import co.belrabex.hyperkyc.ScreenRecorder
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

    private fun stopSessionFlow(stopSessionFlowUiState: WorkflowUIState.StopSessionRecording) {
        d { "stopSessionFlow() called with: stopSessionFlowUiState = $stopSessionFlowUiState" }
        val uploadUrl = RecorderManager.instance.uploadUrl
        val filePath = RecorderManager.instance.filePath
        // There are three exclusive paths: an in-activity review screen, the recorder's in-app
        // review, or a direct upload followed by stopping the recording.
        if (stopSessionFlowUiState.showRecordingReview) {
            val recordingReviewFragment = RecordingReviewFragment(stopSessionFlowUiState)
            showFragment(
                recordingReviewFragment,
                bundleOf(
                    "textConfigs" to (stopSessionFlowUiState.textConfigs?.toMap() ?: mapOf()),
                    "uploadUrl" to uploadUrl,
                    "filePath" to filePath,
                    "showBackButton" to stopSessionFlowUiState.showBackButton
                )
            )
        } else if (RecorderManager.instance.uploadRecordingInAppReview)
            launchRecordingReview(
                stopSessionFlowUiState,
                viewModel.recordingContext(),
                uploadUrl,
                filePath,
                null
            )
        else {
            uploadRecording(stopSessionFlowUiState, filePath, "yes")
            RecorderManager.instance.stopRecording(object : ScreenRecorder.SessionStopCallback {
                override fun onSessionFinish() {}
                override fun onSessionFailure(error: HVError) {
                    // A stop failure ends the activity with the recorder's own code and message.
                    stopActivity("error", code = error.errorCode, description = error.errorMessage)
                }
            })
        }
    }
}
