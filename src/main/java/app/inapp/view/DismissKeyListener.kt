/*
 * Turns a back key-down on an HTML in-app into a DISMISS action, run by ActionExecutor against the
 * engine's container with the current activity and the engine's payload.
 */
package app.inapp.view

import android.view.KeyEvent
import android.view.View
import app.action.ActionExecutor
import app.action.type.ActionType
import app.inapp.action.ActionSpec
import app.inapp.log.EngineKeyLogMessage
import inapp.InAppActivityManager

internal class DismissKeyListener(private val engine: HtmlViewEngine) : View.OnKeyListener {

    /**
     * A null event fails the !! check and, like any other Throwable, is logged and yields false.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean = try {
        engine.sdkInstance.logger.log(message = EngineKeyLogMessage(engine, keyCode, event, 5))
        var isBackButtonPressed = false
        if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            engine.sdkInstance.logger.log(message = HtmlEngineLogMessage(engine, 6))
            val container = engine.container
            if (container != null) {
                ActionExecutor(InAppActivityManager.currentActivityOrThrow, engine.sdkInstance).execute(container, ActionSpec(ActionType.DISMISS), engine.payload)
            }
            // True is returned for a back key-down even when container is null and nothing is
            // dismissed, so the back press is still consumed.
            isBackButtonPressed = true
        }
        isBackButtonPressed
    } catch (e: Throwable) {
        engine.sdkInstance.logger.log(1, e, message = HtmlEngineLogMessage(engine, 7))
        false
    }
}
