/*
 * When invoked as a function, makes the given view focusable in touch and non-touch mode and
 * requests focus for it. Only then does it hand the payload, SDK instance, context, view and
 * layout to ViewUtils.setupFocus.
 */
package app.inapp.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import app.inapp.model.StandardCampaignPayload
import app.inapp.utils.ViewUtils
import app.sdk.instance.SdkInstance

internal class FocusRequestAction(
    private val payload: StandardCampaignPayload, private val sdkInstance: SdkInstance,
    private val context: Context, private val view: View, private val layout: RelativeLayout
) : () -> Unit {

    override fun invoke() {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        ViewUtils.setupFocus(payload, sdkInstance, context, view, layout)
    }
}
