/*
 * Records whether notifications are enabled as the device attribute moe_push_opted and stores the
 * current time under a preference key. When asked, it also schedules an interaction-data sync. The
 * steps run in order: the attribute is tracked first, the timestamp is written next and the sync
 * is scheduled last. Each step uses components that SdkComponents returns for the given
 * SdkInstance.
 */
package app.support

import android.content.Context
import core.AttributeTracker
import core.ModuleRegistry
import core.SdkComponents
import model.AttributeType
import model.SdkInstance
import model.UserAttribute
import repository.SyncDataRepository
import storage.TrackingStore
import app.reports.SyncScheduler
import app.reports.SyncTrigger
import app.moengage.PermissionUtils

/**
 * Tracks the current state of notification permission as the device attribute
 * `moe_push_opted` and stores the time it was tracked. When [syncInteractionData]
 * is true, an interaction data sync is scheduled as well.
 */
internal fun trackNotificationPermission(
    context: Context,
    sdkInstance: SdkInstance,
    syncInteractionData: Boolean = false
) {
    sdkInstance.logger.log { "trackNotificationPermission(): syncInteractionData: $syncInteractionData" }
    val isNotificationsEnabled = PermissionUtils.areNotificationsEnabled(
        context = context
    )
    sdkInstance.logger.log { "trackNotificationPermission(): notifications enabled: $isNotificationsEnabled" }
    val attributeTracker: AttributeTracker = SdkComponents.getAttributeTracker(sdkInstance)
    val notificationOptAttribute = UserAttribute(
        attributeName = "moe_push_opted",
        attributeValue = isNotificationsEnabled,
        attributeType = AttributeType.DEVICE
    )
    // The attribute value is the boolean read from PermissionUtils, so both the enabled and the
    // disabled states are tracked.
    attributeTracker.attributeHandler.trackAttribute(context, notificationOptAttribute)
    val syncDataRepository: SyncDataRepository = SdkComponents.getSyncRepository(context, sdkInstance)
    val currentTimeMillis = System.currentTimeMillis()
    val localRepository = syncDataRepository.localRepository
    // If writing the timestamp fails, the error is only logged through the repository's own
    // instance logger, and the sync step still runs.
    try {
        (localRepository.c as TrackingStore).preferences.putLong(
            currentTimeMillis,
            "notification_permission_tracked_time"
        )
    } catch (t: Throwable) {
        (localRepository.d as SdkInstance).logger.log(1, t) {
            "$localRepository storeNotificationPermissionTrackedTime(): failed"
        }
    }
    // The sync is scheduled only on request, and it uses the method-triggered interaction-data
    // trigger.
    if (syncInteractionData) {
        sdkInstance.logger.log { "trackNotificationPermission(): syncing interaction data" }
        val targetSdkInstance: SdkInstance? = sdkInstance
        // The sync goes to the passed sdkInstance.
        if (targetSdkInstance != null) {
            SyncScheduler.scheduleSync(
                context = context,
                sdkInstance = targetSdkInstance,
                syncTrigger = SyncTrigger.SYNC_INTERACTION_DATA_METHOD_TRIGGERED
            )
        }
    }
}
