/*
 * Records in-app campaign events (shown, dismissed, clicked, auto-dismissed). Each function builds
 * EventProperties carrying the campaign id, name and source, and then queues a TRACK_EVENT task
 * wrapping an SdkInitTask on the instance's task handler. Shown and auto-dismiss events are marked
 * non-interactive. Dismissed and clicked events leave that flag at whatever EventProperties sets.
 */
package app.core3

import android.content.Context
import app.sdk.core.SdkInstance
import app.sdk.core.InAppConfigMeta
import app.sorting.EventProperties
import inapp.addCampaignProperties
import app.task.SdkInitTask
import app.sdk.core.Task2
import app.sdk.core.ModuleRegistry

internal fun trackShown(
    context: Context,
    sdkInstance: SdkInstance,
    data: CampaignEventData
) {
    val eventProperties = EventProperties(6, false)
    eventProperties.addCampaignProperties(data.campaignId, data.campaignName, data.source)
    // Set after the campaign attributes are added. The dismissed and clicked events do not set it.
    eventProperties.isInteractive = false
    // The event is queued on the passed sdkInstance.
    val instance: SdkInstance? = sdkInstance
    if (instance != null) {
        instance.taskHandler.execute(
            Task2("TRACK_EVENT", false, SdkInitTask(instance, context, "MOE_IN_APP_SHOWN", eventProperties, 21))
        )
    }
}

internal fun trackDismissed(
    context: Context,
    sdkInstance: SdkInstance,
    data: CampaignEventData
) {
    val eventProperties = EventProperties(6, false)
    eventProperties.addCampaignProperties(data.campaignId, data.campaignName, data.source)
    val instance: SdkInstance? = sdkInstance
    if (instance != null) {
        instance.taskHandler.execute(
            Task2("TRACK_EVENT", false, SdkInitTask(instance, context, "MOE_IN_APP_DISMISSED", eventProperties, 21))
        )
    }
}

internal fun trackClicked(
    context: Context,
    sdkInstance: SdkInstance,
    data: CampaignEventData,
    widgetId: Any?
) {
    val eventProperties = EventProperties(6, false)
    eventProperties.addCampaignProperties(data.campaignId, data.campaignName, data.source)
    // A widget id is attached only when it is a positive Int or a non-blank String. For example,
    // 0, -3, "  " or a Long 5 are all dropped.
    if ((widgetId is Int && widgetId > 0) || (widgetId is String && widgetId.isNotBlank())) {
        eventProperties.addAttribute(widgetId, "widget_id")
    }
    val instance: SdkInstance? = sdkInstance
    if (instance != null) {
        instance.taskHandler.execute(
            Task2("TRACK_EVENT", false, SdkInitTask(instance, context, "MOE_IN_APP_CLICKED", eventProperties, 21))
        )
    }
}

internal fun trackAutoDismissed(
    context: Context,
    sdkInstance: SdkInstance,
    inAppConfigMeta: InAppConfigMeta,
    dismissReason: String
) {
    val properties = EventProperties(6, false)
    // Campaign fields come from the InAppConfigMeta here, not from CampaignEventData as in the
    // other three events.
    properties.addCampaignProperties(
        inAppConfigMeta.campaignId, inAppConfigMeta.campaignName, inAppConfigMeta.source
    )
    // The dismiss reason is stored under the attribute key "source".
    properties.addAttribute(dismissReason, "source")
    properties.isInteractive = false
    val instance: SdkInstance? = sdkInstance
    if (instance != null) {
        instance.taskHandler.execute(
            Task2("TRACK_EVENT", false, SdkInitTask(instance, context, "MOE_IN_APP_AUTO_DISMISS", properties, 21))
        )
    }
}
