/*
 * Lets one OnClickListener type serve many click sites: the integer kind, fixed at construction,
 * decides which static or instance handler receives the click, and target and payload are cast to
 * the types that handler needs. No state is kept between clicks. A kind whose target or payload
 * has the wrong type fails with a ClassCastException only when the view is clicked, not when the
 * listener is built. Kinds 0 to 9 forward the clicked view to their handler. Kind 10 runs in-app
 * actions, and the remaining kinds drive video controller clicks.
 */
package app.listeners

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.action2.Action
import app.inapp.view.ViewEngineLogMessage
import inapp.InAppActivityManager
import app.inapp.view.HtmlViewEngine
import app.inapp.video.LayoutVideoController
import app.inapp.video.MediaVideoController
import app.moengage.LogMessageSupplier
import app.engine.ActionHandler
import app.flow.EventSink
import co.belrabex.hyperkyc.ActionListener
import co.belrabex.hyperkyc.DynamicFormFragment
import co.belrabex.hyperkyc.ProcessingScreenBinding
import co.belrabex.hyperkyc.HkFragmentWebviewBinding
import co.belrabex.hyperkyc.VideoStatementV2Fragment
import co.belrabex.hyperkyc.BaseFormFragment
import co.belrabex.hyperkyc.WebViewFragment
import co.belrabex.hyperkyc.VideoStatementTimerClickCoroutine
import co.belrabex.hyperkyc.data.models.KycDocument
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.ButtonClickFlow
import co.belrabex.hyperkyc.DocumentAdapter
import co.belrabex.hyperkyc.ActionAdapter

/** Routes a click to the handler selected by [kind], passing [target] and [payload]. */
class ClickDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds 0 through 11 each have their own branch. Any other value, including negatives,
        // goes to the LayoutVideoController branch.
        when (kind) {
            0 -> DynamicFormFragment.ChipFieldItem.onChipClicked(
                target as DynamicFormFragment.ChipFieldItem,
                payload as WorkflowModule.Properties.Section.Component.Handler, v
            )
            1 -> DynamicFormFragment.ComponentCell.onCellClick(
                target as DynamicFormFragment.ComponentCell,
                payload, v
            )
            // The target here is the adapter itself, not a view holder, and the payload is the
            // file to remove.
            2 -> DynamicFormFragment.PickedFilesAdapter.PickedFileViewHolder2.onRemoveClick(
                target as DynamicFormFragment.PickedFilesAdapter,
                payload as PickedFile,
                v
            )
            3 -> DynamicFormFragment.RadioButtonField.onClick(
                target as DynamicFormFragment.RadioButtonField,
                payload as WorkflowModule.Properties.Section.Component.Handler, v
            )
            4 -> VideoStatementTimerClickCoroutine.onRetryClick(
                target as ProcessingScreenBinding,
                payload as VideoStatementV2Fragment,
                v
            )
            // Kinds 5 and 6 call handlers that take both the fragment and a second object, a view
            // binding or a native response.
            5 -> WebViewFragment.handleClick(target as WebViewFragment, payload as HkFragmentWebviewBinding, v)
            6 -> BaseFormFragment.handleClick(target as BaseFormFragment, payload as WebViewNativeResponse, v)
            7 -> DocumentAdapter.DocumentViewHolder.onDocumentClick(target as DocumentAdapter, payload as KycDocument, v)
            8 -> ActionAdapter.onActionClick(target as ActionAdapter, payload as ActionListener, v)
            9 -> ButtonClickFlow.sendClick(target as EventSink, payload as Button, v)
            10 -> {
                val htmlViewEngine = target as HtmlViewEngine
                // Actions need an activity to run in. If none is current, the actions are dropped
                // and only a log entry is written.
                val currentActivity = InAppActivityManager.getCurrentActivity()
                if (currentActivity != null) {
                    // One ActionHandler is built for the whole list, so every action in it runs
                    // against the same activity and SDK instance.
                    val actionHandler = ActionHandler(currentActivity, htmlViewEngine.sdkInstance)
                    (payload as ArrayList<Action>).forEach { ntwkAction ->
                        htmlViewEngine.sdkInstance.logger.logMessage(ViewEngineLogMessage(1, ntwkAction))
                        // The engine's own view and payload go to every action unchanged.
                        actionHandler.handleAction(htmlViewEngine.view, ntwkAction, htmlViewEngine.payload)
                    }
                } else {
                    htmlViewEngine.sdkInstance.logger.logMessage(LogMessageSupplier(29))
                }
            }
            // Kind 11 and the fallback branch make the same call with the same true flag, and
            // differ only in the controller class the target is cast to.
            11 -> (target as MediaVideoController).handleControllerClick(payload as FrameLayout, true)
            else -> (target as LayoutVideoController).handleControllerClick(payload as FrameLayout, true)
        }
    }
}
