/*
 * Stops the running screen recording, plays the resulting video and lets the user upload it.
 * initViews fills the texts and keeps the upload button disabled. When the recorder is running, it
 * stops it and receives the file through mCallback. Otherwise it uses the filePath argument. show
 * then runs on the main thread and enables the button, which passes the state and path to
 * HKMainActivity.uploadRecording.
 */
package co.belrabex.hyperkyc

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The session recording's review: the recording stops and is shown, and it is uploaded once the
 * user agrees (HKMainActivity.uploadRecording). Its texts come from the module's text configs.
 */
class RecordingReviewFragment(
    private val stopSessionFlowUiState: WorkflowUIState.StopSessionRecording? = null
) : BaseFormFragment(R.layout.hk_fragment_video_statement) {
    private val binding by viewBinding(VideoStatementBinding::bind)

    /**
     * A missing or non-map textConfigs argument gives an empty map, so every text falls back to
     * its string resource.
     */
    @Suppress("UNCHECKED_CAST")
    private val texts: Map<String, String>
        get() = (arguments?.getSerializable("textConfigs") as? Map<String, String>).orEmpty()

    override fun initViews() {
        logD("initViews() called")
        with(binding) {
            titleText.text = texts["reviewTitle"] ?: getString(R.string.hk_recording_review_title)
            subtitleText.text = texts["reviewSubtitle"] ?: getString(R.string.hk_recording_review_subtitle)
            toolbar.ivBack.isVisible = requireArguments().getBoolean("showBackButton")
            @Suppress("DEPRECATION")
            toolbar.ivBack.setOnClickListener { requireActivity().onBackPressed() }
            toolbar.ivClose.isVisible = false
            image.isVisible = false
            secondaryButton.isVisible = false
            primaryButton.text = texts["uploadButtonText"] ?: getString(R.string.hk_upload)
            // Stays disabled until show runs, so no upload starts before the file is known.
            primaryButton.isEnabled = false
        }
        val recorder = ScreenRecorder.instance
        if (recorder.isRecording) {
            // Set before stopRecording so that the written file reaches show. This replaces the
            // callback that startRecording was given.
            recorder.mCallback = { file -> lifecycleScope.launch(Dispatchers.Main) { show(file) } }
            recorder.stopRecording(object : ScreenRecorder.SessionStopCallback {
                override fun onSessionFinish() {}

                // A failure still calls show(null), which enables upload with a null path.
                override fun onSessionFailure(error: HVError) {
                    lifecycleScope.launch(Dispatchers.Main) { show(null) }
                }
            })
        } else {
            show(requireArguments().getString("filePath")?.let { File(it) })
        }
    }

    private fun show(file: File?) {
        // The result can arrive after the view is destroyed, when binding would fail.
        if (view == null) return
        file?.takeIf { it.isFile }?.let { binding.video.setVideoPath(it.path) }
        binding.primaryButton.isEnabled = true
        binding.primaryButton.setOnClickListener {
            // Recreated by the system (a rotation, say), the fragment has its state from its arguments.
            val state = stopSessionFlowUiState
                ?: requireArguments().getSerializable("stopSessionFlowUiState") as? WorkflowUIState.StopSessionRecording
                ?: return@setOnClickListener
            // Disabled first, so a second tap can't start another upload.
            it.isEnabled = false
            (requireActivity() as HKMainActivity).uploadRecording(state, file?.path, "yes")
        }
    }
}
