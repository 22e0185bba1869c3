package co.belrabex.hyperkyc

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import com.google.gson.Gson
import java.io.File
import kotlin.reflect.KProperty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The video statement screen (v1): the module's statements shown one after the other, each for
 * its duration, while the screen and the microphone are recorded and the front camera watches
 * the face. Each statement is checked as the module says (its sound matched against its text,
 * its selfie's liveness and face match, the face in the frame), right after it or after the last
 * one; a failed check offers to say that statement again. At the end the statements' log goes to
 * the backend, and the module's result is the log's answer with the recording.
 */
class VideoStatementFragment : BaseFormFragment(R.layout.hk_fragment_video_statement) {
    @JvmField
    val bindingDelegate = viewBinding(StatusBinding::bind)
    val binding: StatusBinding by bindingDelegate
    private val screen by viewBinding(VideoStatementBinding::bind)
    private val mainViewModel: MainViewModel by activityViewModels()
    private lateinit var vm: VideoStatementVM
    private lateinit var facePreview: HVFacePreview
    private var recordingFile: CompletableDeferred<File?>? = null

    /** The countdown's label ("<label> - 3s remaining"). */
    @JvmField
    var timerLabel = ""

    /** The scope of the fragment's view (VideoStatementTimer's countdown runs in it). */
    val lifecycleScope: LifecycleCoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    private val uiState: WorkflowUIState.VideoStatement
        get() = requireArguments().getSerializable("videoStatementUIState") as WorkflowUIState.VideoStatement

    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        when {
            granted.values.all { it } -> start()
            // The camera refused: the prompt asks again (or opens the app's settings), or its cancel ends the module.
            granted[Manifest.permission.CAMERA] == false -> WebViewPermissionDialogFragment()
                .show(Manifest.permission.CAMERA, null, requireActivity(), CameraPermissionListener(this), true, true)
            else -> (requireActivity() as HKMainActivity).finishWithResult(
                "auto_declined", mainViewModel.hyperKycData, 106, "Mic permission denied"
            )
        }
    }

    override fun initViews() {
        logD("initViews() called")
        timerLabel = text("timerLabel", R.string.hk_vs_recording)
        screen.primaryButton.isVisible = false
        screen.secondaryButton.isVisible = false
        screen.image.isVisible = false
        screen.video.isVisible = false
        binding.toolbar.ivBack.isVisible = false
        binding.toolbar.ivClose.isVisible = false
        facePreview = HVFacePreview(requireContext())
        binding.statusContainer.addView(facePreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        requestCameraPermission()
    }

    /** The prompt sent the user to the app's settings (CameraPermissionListener): back, the camera is looked at again. */
    var settingsOpened = false

    override fun onResume() {
        super.onResume()
        if (settingsOpened) {
            settingsOpened = false
            requestCameraPermission()
        }
    }

    /** Asks for the camera and the microphone where they are not granted; with both, the statements start. */
    fun requestCameraPermission() {
        val needed = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed.isEmpty()) start() else permissions.launch(needed.toTypedArray())
    }

    private fun start() {
        vm = VideoStatementVM(uiState, mainViewModel)
        facePreview.startCamera()
        lifecycleScope.launch { ObserveUIStateLambda(facePreview, vm)(this) }
        val recorder = ScreenRecorder.instance
        // A session recording already records the screen and the microphone.
        if (!recorder.isRecording) {
            val file = CompletableDeferred<File?>()
            recordingFile = file
            recorder.startRecording(
                requireActivity(),
                File(requireContext().filesDir, "hv/videoStatement/${uiState.tag}_${System.currentTimeMillis()}.mp4")
            ) { file.complete(it) }
        }
        vm.timerTimeStamp = System.currentTimeMillis()
        lifecycleScope.launch { runStatements() }
    }

    /** The statements from the current one to the last; a failed check stops them for a retry. */
    private suspend fun runStatements() {
        while (!vm.evaluate2()) {
            binding.titleText.text = vm.currentStatement?.text
            // A statement starts with the face in the frame: its selfie is taken then.
            if (facePreview.uiStateFlow.value != FaceStateUIFlow.Detected) {
                binding.subtitleText.setText(R.string.hk_vs_face_not_found)
                facePreview.uiStateFlow.first { it == FaceStateUIFlow.Detected }
            }
            binding.subtitleText.text = ""
            val timer = if (vm.shouldDisplayTimer && vm.currentStatement?.displayTimer != false) {
                VideoStatementTimer(vm.getStatementDuration(), this).also { it.start() }
            } else null
            vm.startStatement(requireContext(), facePreview)
            timer?.cancel()
            if (!vm.evaluate()) {
                offerToSayAgain(if (vm.hasAsyncChecks()) vm.checkTypeBeingFixed else vm.currentCheck)
                return
            }
            // With checks verified after the last statement, evaluate leaves ending it here.
            if (vm.hasAsyncChecks()) vm.endStatement()
            vm.moveToNextStatement()
        }
        evaluateResults()
    }

    /** A check failed: the user may say the statement again (the one the check was on). */
    private fun offerToSayAgain(check: VideoStatementVM.CheckType?) {
        logD("offerToSayAgain() called with: check = $check")
        binding.subtitleText.text = getString(
            when (check) {
                VideoStatementVM.CheckType.SPEECH_TO_TEXT_MATCH -> R.string.hk_vs_failed_speech
                VideoStatementVM.CheckType.LIVENESS -> R.string.hk_vs_failed_liveness
                VideoStatementVM.CheckType.FACE_MATCH -> R.string.hk_vs_failed_face_match
                else -> R.string.hk_vs_failed_face
            }
        )
        screen.primaryButton.text = text("retryButtonText", R.string.hk_vs_say_again)
        screen.primaryButton.isVisible = true
        screen.primaryButton.setOnClickListener {
            it.isVisible = false
            if (vm.idBeingFixed.isNotEmpty()) {
                vm.currentStatementId = vm.idBeingFixed
                vm.currentStatement = vm.statementBeingFixed
                vm.idBeingFixed = ""
            }
            vm.retryCount++
            lifecycleScope.launch { runStatements() }
        }
    }

    /**
     * After the last statement: the checks left to verify, then the statements' log to the
     * backend, the recording's end, and the end state.
     */
    suspend fun evaluateResults() {
        if (!vm.verifyAsyncChecks()) {
            offerToSayAgain(vm.checkTypeBeingFixed)
            return
        }
        binding.titleText.setText(R.string.hk_vs_uploading)
        binding.subtitleText.text = ""
        val body = Gson().toJson(vm.logMap).toRequestBody("application/json".toMediaType())
        val logged = runCatching {
            vm.sendRequest(vm.config.logVideoStatementUrl, body, VideoStatementVM.RequestType.LOG_VIDEO_STATEMENT)
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(false)
        val activity = requireActivity() as HKMainActivity
        if (!logged) {
            activity.handleModuleFailure { evaluateResults() }
            return
        }
        facePreview.stopCamera()
        val videoPath = recordingFile?.let { file ->
            ScreenRecorder.instance.stopRecording(object : ScreenRecorder.SessionStopCallback {
                override fun onSessionFinish() {}

                override fun onSessionFailure(error: co.belrabex.hypersnapsdk.objects.HVError) {
                    file.complete(null)
                }
            })
            file.await()?.absolutePath.also { ScreenRecorder.clear() }
        } ?: ScreenRecorder.instance.filePath
        mainViewModel.hyperKycData.videoStatementData[uiState.tag]?.videoPath = videoPath
        ActivityResultHelper.navigate(activity, LoadingFragment(), bundleOf("textConfigs" to uiState.textConfigs.orEmpty()))
        activity.updateEndState(userCanceled = false, success = true, moduleCompleted = true) {
            mainViewModel.flowForwardOrFinish()
        }
    }

    private fun text(key: String, fallback: Int): String = uiState.textConfigs?.get(key) ?: getString(fallback)

    companion object {
        /** The fragment's delegated properties, as VideoStatementTimer reads the binding through its delegate. */
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(VideoStatementFragment::binding)
    }
}
