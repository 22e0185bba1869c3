package co.belrabex.hyperkyc

import android.view.View
import androidx.core.view.isVisible

/** The v2 video statement's "record again": back to the screen before a recording, camera on. */
object VideoStatementTimerClickCoroutine {
    @JvmStatic
    fun onRetryClick(binding: ProcessingScreenBinding, fragment: VideoStatementV2Fragment, v: View) {
        logD("onRetryClick() called")
        v.setOnClickListener(null)
        binding.statusText.isVisible = false
        fragment.showPreRecording()
        fragment.facePreview.startCamera()
    }
}
