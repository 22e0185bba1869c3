/*
 * Timer task that waits until the window's root view is laid out, sets the recording height once,
 * and hands the view to the recorder.
 */
package co.belrabex.hyperkyc

import logging.LogLevel
import java.util.TimerTask

internal class WindowLayoutTask(val owner: ScreenRecorder) : TimerTask() {

    override fun run() {
        val currentWindow = owner.currentWindow
        val contentView = currentWindow.decorView.rootView
        if (!contentView.isLaidOut) {
            return
        }
        val result = runCatching {
            if (owner.targetHeight == 0) {

                val ratio = contentView.height.toFloat() / contentView.width
                owner.targetHeight = (owner.targetWidth * ratio).toInt()
                // height should always be even number
                if (owner.targetHeight % 2 != 0)
                    // For example, a 1000x1500 view with targetWidth 301 gives 451, which is
                    // rounded up to 452.
                    owner.targetHeight++
            }

           owner.processFrame(contentView)
        }
        // Failures are logged, not rethrown, so they never reach the Timer's thread.
        result.onFailure { log(LogLevel.ERROR, it.message ?: "null ") }
    }
}
