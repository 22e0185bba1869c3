package co.belrabex.hyperkyc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import kotlinx.coroutines.CoroutineScope

/** Draws [view] (on the main thread) at the recorder's frame size and hands the frame to it. */
class ViewBitmapCapture(
    private val view: View,
    private val recorder: ScreenRecorder,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (view.width == 0 || view.height == 0 || recorder.targetHeight == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        recorder.addFrame(Bitmap.createScaledBitmap(bitmap, recorder.targetWidth, recorder.targetHeight, true))
    }
}
