package co.belrabex.hyperkyc

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File
import kotlinx.coroutines.launch

/**
 * The video statement screen (v2): the statement to read out over the front camera's preview.
 * Once the camera sees the face, the user starts the recording (the screen and the microphone);
 * it ends when the statement's time is up, when the user taps done, or when the face stays out of
 * the frame too long. The recording is then uploaded and checked (VideoStatementStartProcessing):
 * a failed check offers to record again while attempts are left.
 */
class VideoStatementV2Fragment : BaseFormFragment(R.layout.hk_fragment_video_statement_v2) {
    enum class CaptureState { PRE_RECORDING, RECORDING, PROCESSING }

    @Suppress("PropertyName")
    val TAG = "VideoStatementV2Fragment"
    val binding by viewBinding(VideoStatementV2Binder)
    val methodLevelBinding: ProcessingScreenBinding
        get() = binding
    val viewModel: MainViewModel by activityViewModels()
    lateinit var vsV2VM: TemplateSource
    lateinit var facePreview: HVFacePreview
    val shimmerManager = ShimmerController()

    val module: WorkflowUIState.VideoStatementV2
        get() = requireArguments().getSerializable("videoStatementV2UIState") as WorkflowUIState.VideoStatementV2
    val flowConfig
        get() = module.flowConfig

    var captureState = CaptureState.PRE_RECORDING
    var isRecording = false
    var recordingStarted = false
    var faceMissing = false
    var elapsedSeconds = 0
    var isOutOfFrameTimedOut = false
    var isPictureCaptured = false
    var fullImageUri: String? = null
    var canEnableButton = false
    var forceUpload = false
    var selectedFilePath: String? = null
    var recordingFilePath: String? = null
    private var inSessionRecording = false
    var startTime = 0L
    var endTime = 0L
    private var timer: VideoStatementTimer2? = null

    /** The out-of-frame count runs while the face is missing. */
    val isTimerRunning: Boolean
        get() = faceMissing
    val faceFoundText: String
        get() = text("faceFoundText", R.string.hk_vs_face_found)
    val faceNotFoundText: String
        get() = text("faceNotFoundText", R.string.hk_vs_face_not_found)
    val uploadUrl: String
        get() = module.uploadUrl
    val uploadToken: String?
        get() = viewModel.hyperKycConfig.accessToken
    val uploadId: String
        get() = "${module.tag}_${vsV2VM.attemptCount + 1}"
    val fileName: String
        get() = selectedFilePath ?: recordingFilePath.orEmpty()
    val canUpload: Boolean
        get() = selectedFilePath != null

    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) start()
        else (requireActivity() as HKMainActivity).finishWithResult(
            "auto_declined", viewModel.hyperKycData, 106,
            if (granted[Manifest.permission.CAMERA] == false) "Camera permission denied" else "Mic permission denied"
        )
    }

    override fun initViews() {
        logD("initViews() called")
        binding.toolbar.ivBack.isVisible = false
        binding.toolbar.ivClose.isVisible = false
        binding.shimmerTitle.text = text("statementHelpText", R.string.hk_vs_read_aloud)
        binding.subtitleText.text = module.statement?.text
        facePreview = HVFacePreview(requireContext())
        binding.overlayLayout.addView(facePreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showPreRecording()
        val needed = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed.isEmpty()) start() else permissions.launch(needed.toTypedArray())
    }

    private fun start() {
        vsV2VM = TemplateSource(viewModel, module)
        facePreview.startCamera()
        viewLifecycleScope().launch { observeUIState(this@VideoStatementV2Fragment, facePreview) }
    }

    /** Before a recording: the start button waits for the face (FaceStateCollector enables it). */
    fun showPreRecording() {
        captureState = CaptureState.PRE_RECORDING
        with(binding) {
            shimmerButton.text = text("startButtonText", R.string.hk_vs_start_recording)
            shimmerButton.isVisible = true
            shimmerButton.isClickable = false
            shimmerButton.background.alpha = 102
            primaryButton.isVisible = false
            statusText.isVisible = false
            messageText.isVisible = false
            container.isVisible = false
            image.isVisible = false
            bottomLayout.isVisible = false
        }
    }

    fun startRecording() {
        if (captureState != CaptureState.PRE_RECORDING) return
        logD("startRecording() called")
        captureState = CaptureState.RECORDING
        isRecording = true
        recordingStarted = false
        faceMissing = false
        elapsedSeconds = 0
        isOutOfFrameTimedOut = false
        forceUpload = false
        isPictureCaptured = false
        fullImageUri = null
        selectedFilePath = null
        recordingFilePath = null
        canEnableButton = true
        shimmerManager.cancelShimmer()
        with(binding) {
            shimmerButton.isVisible = false
            container.isVisible = true
            primaryButton.text = text("doneButtonText", R.string.hk_vs_done)
            primaryButton.isVisible = true
            primaryButton.isClickable = false
            primaryButton.background.alpha = 102
        }
        startTime = System.currentTimeMillis()
        // A session recording already records the screen and the microphone: the statement's
        // sound is kept apart from the session's (as the v1 statement does), and the session's
        // recorder is left running.
        inSessionRecording = ScreenRecorder.instance.isRecording
        if (inSessionRecording) ScreenRecorder.instance.uploadContext?.startPartialAudioRecord(statementAudio("_raw.pcm"))
        else ScreenRecorder.instance.startRecording(
            requireActivity(),
            File(requireContext().filesDir, "hv/videoStatement/${module.tag}_$startTime.mp4"),
            FileSelectedLambda(this)
        )
        val duration = module.statement?.duration ?: DEFAULT_DURATION
        timer = VideoStatementTimer2(duration, this, duration / 2).also { it.start() }
        // The face is already in the frame: its picture is taken now (later ones come with each detection).
        if (facePreview.uiStateFlow.value == FaceStateUIFlow.Detected) {
            recordingStarted = true
            facePreview.clickPicture()
        }
    }

    /** The recording ends: its time is up, the user tapped done, or the face stayed out of the frame. */
    fun onTimeout() {
        if (captureState != CaptureState.RECORDING) return
        logD("onTimeout() called with: isOutOfFrameTimedOut = $isOutOfFrameTimedOut")
        captureState = CaptureState.PROCESSING
        canEnableButton = false
        timer?.cancel()
        endTime = System.currentTimeMillis()
        forceUpload = isOutOfFrameTimedOut
        shimmerManager.cancelShimmer()
        with(binding) {
            primaryButton.isVisible = false
            container.isVisible = false
            messageText.text = text("processingText", R.string.hk_vs_processing)
            messageText.isVisible = true
        }
        if (inSessionRecording) {
            val wav = statementAudio("-converted.wav")
            ScreenRecorder.instance.uploadContext?.stopPartialAudioRecord(statementAudio("_raw.pcm"), wav)
            selectedFilePath = wav.absolutePath
            recordingFilePath = ScreenRecorder.instance.filePath
            stopRecording()
            return
        }
        ScreenRecorder.instance.stopRecording(object : ScreenRecorder.SessionStopCallback {
            override fun onSessionFinish() {}

            override fun onSessionFailure(error: HVError) {
                viewLifecycleScope().launch { showError("error", error.errorCode, error.errorMessage ?: "") }
            }
        })
    }

    /** The recording's file is there (FileSelectedLambda): the camera stops and the processing starts. */
    fun stopRecording() {
        logD("stopRecording() called with: selectedFilePath = $selectedFilePath")
        viewLifecycleScope().launch { StopRecordingCoroutine(this@VideoStatementV2Fragment)(this) }
        viewLifecycleScope().launch { finishRecording() }
    }

    private fun finishRecording() {
        vsV2VM.imagePath = fullImageUri.orEmpty()
        vsV2VM.faceOutOfFrame = isOutOfFrameTimedOut
        viewLifecycleScope().launch { VideoStatementStartProcessing(this@VideoStatementV2Fragment).run() }
    }

    /** The check failed ([checkResult]): the reason, and a button to record again. */
    fun moveToReRecordScreen(checkResult: TemplateSource.CheckResult) {
        with(binding) {
            messageText.isVisible = false
            statusText.text = getString(
                if (checkResult == TemplateSource.CheckResult.FACE_DETECTION) R.string.hk_vs_failed_face
                else R.string.hk_vs_failed_speech
            )
            statusText.isVisible = true
            primaryButton.text = text("retryButtonText", R.string.hk_vs_record_again)
            primaryButton.isVisible = true
            primaryButton.isClickable = true
            primaryButton.background.alpha = 255
            primaryButton.setOnClickListener { VideoStatementTimerClickCoroutine.onRetryClick(this, this@VideoStatementV2Fragment, it) }
        }
    }

    /** The upload failed: the workflow screen offers to send it again. */
    fun showError(error: String, errorCode: Int, errorMessage: String) {
        logE("showError() called with: error = $error, errorCode = $errorCode, errorMessage = $errorMessage")
        (requireActivity() as HKMainActivity).handleModuleFailure { VideoStatementStartProcessing(this).run() }
    }

    fun collectTextConfigs(): Map<String, String> = module.textConfigs.orEmpty()

    fun shimmerConfig(): LifecycleCoroutineScope = viewLifecycleScope()

    fun viewLifecycleScope(): LifecycleCoroutineScope = viewLifecycleOwner.lifecycleScope

    /** The statement's own sound, kept apart from a session recording's. */
    private fun statementAudio(suffix: String) = File(requireContext().filesDir, "${module.tag}$suffix")

    private fun text(key: String, fallback: Int): String = module.textConfigs?.get(key) ?: getString(fallback)

    companion object {
        private const val DEFAULT_DURATION = 10_000L

        /** What ends the module: the v2 view model resolves its flags and moves the workflow on. */
        @JvmStatic
        fun getFlowHelper(fragment: VideoStatementV2Fragment): TemplateSource = fragment.vsV2VM
    }
}
