/*
 * Handles the back key for a standard in-app view. On a back key-down it may attach the
 * container's exit animation and then removes the view from its parent. It then tells the cached
 * in-app controller's view helper that the activity changed, and cancels the campaign's dismiss
 * tasks for the current activity. Every other key event, and any Throwable raised on the way, ends
 * in a false return, so the event is not consumed.
 */
package app.inapp.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import app.cache.KeyEventLogMessage
import app.inapp.model.StandardCampaignPayload
import app.inapp.style.ContainerStyle
import app.core3.InAppConfigMapper
import app.sdk.instance.SdkInstance
import inapp.InAppActivityManager
import inapp.InAppCacheProvider

internal class AnimatedDismissKeyListener(
    private val sdkInstance: SdkInstance,
    private val payload: StandardCampaignPayload,
    private val context: Context,
    private val inAppView: RelativeLayout,
) : View.OnKeyListener {

    /**
     * Returns true only after the whole back-press path completes. An exception anywhere is logged
     * and falls through to return false; examples are a styleData that is not a ContainerStyle, or
     * an inAppView whose parent is null so the ViewGroup cast fails.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        try {
            sdkInstance.logger.log(message = KeyEventLogMessage(keyCode, 4, event))
            // Only ACTION_DOWN counts, so a back press with its down and up events runs the
            // dismiss path once. The up event returns false.
            val isBackButtonPressed = event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_BACK
            if (isBackButtonPressed) {
                sdkInstance.logger.log(message = ViewEngineUtilsLogMessage.KEY_LISTENER_BACK_LOG)
                val dataContainer = payload.dataContainer
                if (dataContainer != null) {
                    val action = (dataContainer.styleData as ContainerStyle).action
                    if (action != null) {
                        val animationId = action.animationId
                        // -1 means no exit animation is set
                        if (animationId != -1) {
                            sdkInstance.logger.log(message = ViewEngineUtilsLogMessage.KEY_LISTENER_ANIMATE_EXIT_LOG)
                            val animation = AnimationUtils.loadAnimation(context, animationId)
                            // fillAfter keeps the view in the animation's end state once the
                            // animation finishes.
                            animation.fillAfter = true
                            inAppView.animation = animation
                        }
                    }
                }
                sdkInstance.logger.log(message = ViewEngineUtilsLogMessage.KEY_LISTENER_REMOVE_VIEW_LOG)
                (inAppView.parent as ViewGroup).removeView(inAppView)
                val inAppConfigMeta = InAppConfigMapper.toInAppConfigMeta(payload, sdkInstance)
                val inAppController = InAppCacheProvider.getInAppController(sdkInstance)
                // Throws when no current activity name is available. The view has already been
                // removed by then, and the catch makes onKey return false.
                val currentActivityName = InAppActivityManager.getCurrentActivityNameOrThrow()
                inAppController.inAppViewHelper
                    .notifyActivityChanged(inAppConfigMeta, currentActivityName, context)
                inAppController.inAppViewHelper.cancelDismissTasks(
                    InAppActivityManager.getCurrentActivityNameOrThrow(),
                    inAppConfigMeta.campaignId
                )
                return true
            }

        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e, message = ViewEngineUtilsLogMessage.KEY_LISTENER_EMPTY_LOG)
        }
        sdkInstance.logger.log(message = ViewEngineUtilsLogMessage.KEY_LISTENER_COLON_LOG)
        return false
    }


}
