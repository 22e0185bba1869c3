/*
 * Holds the state an HTML in-app view needs on top of BaseViewEngine: the SDK instance, payload,
 * log tag, screen metrics and container layout.
 */
package app.inapp.view

import android.content.Context
import android.widget.RelativeLayout
import app.dimension.DeviceDimensions
import app.inapp.base.BaseViewEngine
import app.inapp.model.CampaignPayload
import app.inapp.model.ViewCreationMeta
import app.sdk.instance.SdkInstance

internal class HtmlViewEngine(context: Context, internal val sdkInstance: SdkInstance, internal val payload: CampaignPayload, viewCreationMeta: ViewCreationMeta) :
    BaseViewEngine(context, payload, viewCreationMeta) {

    internal val logTag = "InApp_8.6.0_HtmlViewEngine"
    internal val statusBarHeight: Int
    internal val deviceDimensions: DeviceDimensions
    /**
     * Stays null until assigned; DismissKeyListener skips the dismiss action while it is null.
     */
    internal var container: RelativeLayout? = null

    /**
     * Both metrics are read from viewCreationMeta once, at construction.
     */
    init {
        statusBarHeight = viewCreationMeta.statusBarHeight
        deviceDimensions = viewCreationMeta.deviceDimensions
    }
}
