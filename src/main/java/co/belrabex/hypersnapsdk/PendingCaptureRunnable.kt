/*
 * Waits on a Handler until the capture fragment reports that video processing is done, then passes
 * the captured image to the presenter and re-enables capture.
 */
package co.belrabex.hypersnapsdk

import android.os.Handler

class PendingCaptureRunnable(
        private val callback: TextureCaptureCallback,
        private val handler: Handler,
        private val bytes: ByteArray) : Runnable {

    override fun run() {
        val fragment = callback.fragment
        // Not ready yet: check again in 100 ms.
        if (!fragment.isVideoProcessedFor) {
            handler.postDelayed(this, 100)
            return
        }
        if (fragment.videoSuccess) {
            fragment.setRecordingStartTime(fragment.videoTimer.timeDifferenceAndUpdateLong)
        }
        val imageOutputDir = callback.getOutputDirectory()
        val presenter = fragment.presenter
        // If the presenter or the output directory is missing, image delivery is skipped, but
        // capture is still re-enabled below.
        if (presenter != null && imageOutputDir != null) {
            presenter.onImageCaptured(
                    bytes,
                    fragment.imageBytes,
                    fragment.bitmap,
                    fragment.getFrameIndex(),
                    imageOutputDir.absolutePath,
                    callback.getImageFileName(),
                    fragment.videoUri,
                    fragment.frameUri,
                    fragment.frameRecorderData
            )
        }
        fragment.setCaptureEnabledFor(true)
        // This removes any copy of this runnable still queued, so no extra poll runs after
        // delivery.
        handler.removeCallbacks(this)
    }
}
