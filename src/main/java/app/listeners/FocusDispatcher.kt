/*
 * Dispatches focus changes by kind. Kinds 0 to 3 forward the view and the new focus state to form
 * field or block input handlers. Any other kind only writes a log entry.
 */
package app.listeners

import android.view.View
import app.sdk.core.Logger2
import app.inapp.view.NativeViewEngine
import app.reports.LogMessage
import co.belrabex.hyperkyc.BlockEditText
import co.belrabex.hyperkyc.DynamicFormFragment

/** Routes a focus change to the handler selected by [kind]. */
class FocusDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> DynamicFormFragment.DateField.onFocusChange(target as DynamicFormFragment.DateField, view, hasFocus)
            1 -> DynamicFormFragment.DropdownField.onFocusChanged(target as DynamicFormFragment.DropdownField, view, hasFocus)
            2 -> DynamicFormFragment.ComponentField.onFocusChanged(target as DynamicFormFragment.ComponentField, view, hasFocus)
            3 -> BlockEditText.onFocusChange(target as BlockEditText, view, hasFocus)
            else -> {
                val viewEngine = target as NativeViewEngine
                // The log message is built from the engine, the view and the focus flag, so one
                // entry is written for gaining focus and one for losing it.
                Logger2.log(viewEngine.sdkInstance.logger, 0, null, null, LogMessage(3, viewEngine, view, hasFocus), 7)
            }
        }
    }
}
