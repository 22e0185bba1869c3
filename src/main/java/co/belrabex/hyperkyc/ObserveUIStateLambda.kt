/*
 * Collects the face preview's UI state flow and turns each state into view-model updates. While
 * paused, a detected face cancels the pending timer and triggers a capture. A capture marks
 * completion, stores and uploads the image, then forwards the result on the Default dispatcher.
 * While paused with face detection enabled, losing the face restarts the inactivity timer.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import java.util.Timer

class ObserveUIStateLambda(
    private val preview: HVFacePreview,
    private val viewModel: VideoStatementVM
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Throws CancellationException if the scope is already cancelled, so collection never
        // starts for a dead scope.
        scope.ensureActive()
        preview.uiStateFlow.collect(FaceStateCollector(viewModel, preview))
    }

    class FaceStateCollector(
        private val viewModel: VideoStatementVM,
        private val preview: HVFacePreview
    ) :
        FlowCollector<FaceStateUIFlow> {

        override suspend fun emit(value: FaceStateUIFlow) {
            when (value) {
                is FaceStateUIFlow.Detected -> {
                    if (viewModel.isPaused) {
                        // Cancelling stops any InactivityTimerTask scheduled when the face was
                        // last lost.
                        viewModel.timer?.cancel()
                        if (!viewModel.finished) viewModel.isActive = true
                        if (!viewModel.isCompleted)
                            // Pictures are taken only until a FaceCapture state sets isCompleted,
                            // which prevents repeated captures.
                            preview.clickPicture()
                    }
                }
                is FaceStateUIFlow.FaceCapture -> {
                    viewModel.isCompleted = true
                    if (viewModel.saveCapturedImageUri) {
                        // A missing URI is stored as an empty string, while the upload below is
                        // skipped.
                        viewModel.capturedImageUri = value.fullImageUri ?: ""
                    }
                    value.fullImageUri?.let { it -> viewModel.uploadImage(it) }
                    // onFaceCaptured runs on Dispatchers.Default, and emit suspends until it
                    // returns.
                    withContext(Dispatchers.Default) {
                        viewModel.onFaceCaptured(value)
                    }
                }
                is FaceStateUIFlow.NotDetected -> {
                    // Start the out-of-frame timer once the face leaves the preview
                    if (viewModel.isFaceDetectionEnabled() && viewModel.isPaused) {
                        viewModel.timer?.cancel()
                        // A new Timer is needed because a cancelled java.util.Timer cannot
                        // schedule further tasks.
                        viewModel.timer = Timer()
                        viewModel.timer?.schedule(
                            co.belrabex.hyperkyc.InactivityTimerTask(viewModel),
                            viewModel.getFaceDetectionTimeout()
                        )
                    }
                }
                FaceStateUIFlow.CameraClosed -> {
                }
            }
        }

    }

}
