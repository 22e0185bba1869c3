/*
 * A suspend function object that, when invoked, runs a ViewBitmapCapture of the view and recorder
 * through withMainContext. It ignores its scope argument.
 */
package co.belrabex.hyperkyc

import android.view.View
import kotlinx.coroutines.CoroutineScope

class ViewToBitmapCoroutine(
    @JvmField val view: View,
    @JvmField val recorder: ScreenRecorder,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withMainContext(ViewBitmapCapture(view, recorder))
    }
}
