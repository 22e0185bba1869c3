/*
 * Turns the face-detection states emitted by an HVFacePreview into UI and flag changes on a
 * VideoStatementV2Fragment. emit hands each value to onFaceStateChanged, which branches first on
 * the state type and then on the fragment's captureState. It writes the fragment's
 * recordingStarted, faceMissing, elapsedSeconds, isPictureCaptured and fullImageUri fields. It
 * also moves the shimmer effect between the button, title and subtitle.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow

import kotlinx.coroutines.flow.FlowCollector

internal class FaceStateCollector(
    private val fragment: VideoStatementV2Fragment,
    private val preview: HVFacePreview,
) : FlowCollector<FaceStateUIFlow> {

    /**
     * Each value the flow emits arrives here one at a time, in the collecting coroutine, and is
     * handled before the next one.
     */
    override suspend fun emit(value: FaceStateUIFlow) {
        onFaceStateChanged(value)
    }

    private fun onFaceStateChanged(faceState: FaceStateUIFlow) {
        when (faceState) {
            is FaceStateUIFlow.Detected -> {

                // The running shimmer is cancelled before another view's shimmer starts, so the
                // shimmer moves to the new target instead of continuing on the old view.
                fragment.shimmerManager.cancelShimmer()

                with(fragment.binding) {
                    shimmerSubtitle.text = fragment.faceFoundText
                    when (fragment.captureState) {
                        VideoStatementV2Fragment.CaptureState.PRE_RECORDING -> {
                            // Before recording, a detected face enables the button: the click
                            // starts recording, and alpha 255 makes the background fully opaque.
                            shimmerButton.setOnClickListener {
                                fragment.startRecording()
                            }
                            shimmerButton.isClickable = true
                            shimmerButton.background.alpha = 255
                            fragment.shimmerManager.startShimmer(shimmerButton, fragment.shimmerConfig())
                        }

                        VideoStatementV2Fragment.CaptureState.RECORDING -> {
                            // While recording, each re-detection clears faceMissing and resets
                            // elapsedSeconds to 0.
                            fragment.recordingStarted = true
                            fragment.faceMissing = false
                            fragment.elapsedSeconds = 0
                            fragment.shimmerManager.startShimmer(shimmerTitle, fragment.shimmerConfig())
                            shimmerSubtitle.alpha = 0.4f
                            // isPictureCaptured becomes true only when a FaceCapture state carries
                            // a non-null URI. Until then, every Detected state during recording
                            // calls clickPicture again.
                            if (!fragment.isPictureCaptured) {
                                preview.clickPicture()
                            }
                        }

                        else -> {}
                    }
                }
            }

            is FaceStateUIFlow.NotDetected -> {

                fragment.shimmerManager.cancelShimmer()

                with(fragment.binding) {
                    shimmerSubtitle.text = fragment.faceNotFoundText
                    when (fragment.captureState) {
                        VideoStatementV2Fragment.CaptureState.PRE_RECORDING -> {
                            // The listener is removed and clickability is turned off together, and
                            // alpha 102 of 255 dims the background, so a hidden face leaves the
                            // button visibly inert.
                            shimmerButton.setOnClickListener(null)
                            shimmerButton.isClickable = false
                            shimmerButton.background.alpha = 102
                        }

                        VideoStatementV2Fragment.CaptureState.RECORDING -> {
                            fragment.faceMissing = true
                            shimmerSubtitle.alpha = 1f
                        }

                        else -> {}
                    }
                    // This shimmer starts for every capture state, including the else case. In the
                    // Detected branch, only PRE_RECORDING and RECORDING start one.
                    fragment.shimmerManager.startShimmer(shimmerSubtitle, fragment.shimmerConfig())
                }
            }

            is FaceStateUIFlow.FaceCapture -> {

                // A FaceCapture with a null fullImageUri changes nothing, so the picture still
                // counts as not captured and can be retried.
                if (faceState.fullImageUri != null) {
                    fragment.isPictureCaptured = true
                    fragment.fullImageUri = faceState.fullImageUri
                }

            }

            else -> {

            }
        }
    }
}
