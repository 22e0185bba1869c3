/*
 * Answers yes/no questions about whether push can be handled and whether a given payload may be
 * displayed, and runs the clean-up that follows a user logout. Every check logs its steps by
 * passing lazily built message objects to Logger.log on the instance's logger. In onLogout, a
 * logout event is stored, data is batched and synced, and handlers are told. User data, the
 * repository, cached files and the local cache are then reset, and finally logout listeners get
 * tasks posted to the main thread. trackActivities reads the app's declared activities, tracks
 * each one not yet recorded, then stores the full set.
 */
package app.cache

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.account.AccountMetaEvent
import app.auth.UserDataLogMessage
import app.core.CoreInstanceProvider
import app.core.CoreLog
import app.core.EventLogMessage
import app.core.SdkInstanceManager
import app.core3.EmptyListener
import app.core3.NotificationDispatcher
import app.db.DataPointEntity
import app.engine.RichPushNotifier
import app.global.MainThread
import app.jobs.SdkJob
import app.lifecycle.LogoutCallbacks
import app.logs.ActivityLog
import app.moengage.PermissionUtils
import app.moengage.SdkLog
import app.pushamp.PushAmpManager
import app.reports.ReportsManagerLog
import app.reports.SyncScheduler
import app.reports.SyncTrigger
import app.sdk.core.Event
import app.sdk.core.SdkInstance
import app.sorting.EventProperties
import app.state.StateLogMessage
import app.storage.StorageAccessor
import app.task.TokenState
import app.track.TrackEventRunnable
import campaign.data.PushPayload
import com.moengage.core.internal.push.PushManager
import core.logger.Logger
import java.io.File

/**
 * Every method reads its config, remote config, logger and task handler from this SDK instance.
 */
class ConditionValidator(val sdkInstance: SdkInstance, variant: Int) {
    /**
     * Returns true only when remote config is enabled, push service registration and storage both
     * pass, and isSdkEnabled then reports true. Any failed earlier check leaves the result false
     * and logs why.
     */
    fun isNotificationEnabled(context: Context): Boolean {
        Logger.log(sdkInstance.logger, 0, null, null, ValidatorLogMessage(this, 0), 7)
        Logger.log(sdkInstance.logger, 0, null, null, SdkLog.checkingPushState, 7)
        var notificationEnabled = false
        // Remote config is checked first, so when the SDK is disabled remotely no permission
        // checks run at all.
        if (!sdkInstance.remoteConfig.isEnabled) {
            Logger.log(sdkInstance.logger, 0, null, null, SdkLog.sdkDisabled, 7)
        } else if (PermissionUtils.isPushServiceRegistered(sdkInstance) && PermissionUtils.isStorageEnabled(context, sdkInstance)) {
            notificationEnabled = PermissionUtils.isSdkEnabled(context, sdkInstance)
            Logger.log(sdkInstance.logger, 0, null, null, StateLogMessage(1, notificationEnabled), 7)
        } else {
            Logger.log(sdkInstance.logger, 0, null, null, CoreLog.featureDisabled, 7)
            Logger.log(sdkInstance.logger, 0, null, null, SdkLog.pushNotEnabled, 7)
        }
        return notificationEnabled
    }
    /**
     * Any Throwable from any step is caught and logged. After a failure the later steps are
     * skipped, and the caller never sees an exception.
     */
    fun onLogout(context: Context, isForcedLogout: Boolean) {
        try {
            Logger.log(sdkInstance.logger, 0, null, null, EventLogMessage(this, 0), 7)
            // When the SDK or storage is disabled nothing happens, not even the logout event.
            if (!PermissionUtils.isSdkEnabled(context, sdkInstance) || !PermissionUtils.isStorageEnabled(context, sdkInstance)) {
                return
            }
            // The logout event is stored before batching and syncing, so the batch below can pick
            // it up.
            trackLogoutEvent(context, isForcedLogout)
            SyncScheduler.batchData(context, sdkInstance)
            // A forced logout is reported with FORCE_LOGOUT, an ordinary one with USER_LOGOUT.
            val syncTrigger = if (isForcedLogout) SyncTrigger.FORCE_LOGOUT else SyncTrigger.USER_LOGOUT
            Logger.log(sdkInstance.logger, 0, null, null, ReportsManagerLog.syncOnLogout, 7)
            CoreInstanceProvider.getReportsHandler(sdkInstance).syncData(syncTrigger, context, EmptyListener)
            // Listeners hear that logout has started before any data is reset.
            LogoutCallbacks.onLogoutStarted(context, sdkInstance)
            // These handlers may be null; the safe calls then skip them.
            PushManager.b?.onLogout(context, sdkInstance)
            PushAmpManager.handler?.onLogout(context, sdkInstance)
            val userDataHandler = CoreInstanceProvider.getUserDataHandler(context, sdkInstance)
            Logger.log(userDataHandler.sdkInstance.logger, 0, null, null, UserDataLogMessage(userDataHandler, 13), 7)
            userDataHandler.reset(userDataHandler.context, null)
            // The repository, the dispatcher's base directory and the local cache are cleared in
            // turn. The directory is only deleted when it exists and is a directory.
            CoreInstanceProvider.getRepository(context, sdkInstance).clearData()
            val notificationDispatcher = NotificationDispatcher(context, sdkInstance)
            val baseDirectory = File(notificationDispatcher.basePath)
            if (baseDirectory.exists() && baseDirectory.isDirectory) {
                NotificationDispatcher.deleteFileOrFolder(baseDirectory)
            }
            CoreInstanceProvider.getLocalCache(context, sdkInstance).clear()
            // This runs only when PushManager.c is non-null, and only after the caches above are
            // cleared.
            PushManager.c?.registerForPushToken(context)
            CoreInstanceProvider.getControllers(sdkInstance).stateHandler.value.reset(context)
            // Account meta goes to listeners before onLogoutCompleted is reported.
            sendAccountMeta()
            LogoutCallbacks.onLogoutCompleted(context, sdkInstance)
            Logger.log(sdkInstance.logger, 0, null, null, EventLogMessage(this, 1), 7)
        } catch (t: Throwable) {
            Logger.log(sdkInstance.logger, 1, t, null, EventLogMessage(this, 2), 4)
        }
    }
    /**
     * Fails when the campaign id, title or message is blank (empty or whitespace only) or when the
     * configured small icon equals -1. For example, a title of "  " returns false.
     */
    fun hasMinimumDisplayCriteriaMet(payload: PushPayload): Boolean {
        Logger.log(sdkInstance.logger, 0, null, null, CampaignLogMessage(this, payload, 0), 7)
        if (payload.campaignId.isBlank() || payload.text.title.isBlank() || payload.text.message.isBlank()) {
            Logger.log(sdkInstance.logger, 0, null, null, ValidatorLogMessage(this, 1), 7)
            return false
        }
        if (sdkInstance.config.push.meta.smallIcon == -1) {
            Logger.log(sdkInstance.logger, 0, null, null, ValidatorLogMessage(this, 2), 7)
            return false
        }

        Logger.log(sdkInstance.logger, 0, null, null, CampaignLogMessage(this, payload, 1), 7)
        return true
    }
    /**
     * Returns true only when the moe_re_notify extra is false or missing and the local repository
     * already holds the campaign id. With moe_re_notify true, a stored campaign is ignored and
     * false is returned.
     */
    fun isCampaignAlreadyShown(context: Context, pushPayload: PushPayload): Boolean {
        Logger.log(sdkInstance.logger, 0, null, null, CampaignLogMessage(this, pushPayload, 2), 7)
        val notificationIdsStatus = SdkComponents.getRepository(context, sdkInstance)
        if (!pushPayload.extras.getBoolean("moe_re_notify", false) && notificationIdsStatus.localRepository.doesCampaignExist(pushPayload.campaignId)) {
            Logger.log(sdkInstance.logger, 0, null, null, CampaignLogMessage(this, pushPayload, 3), 7)
            return true
        }
        Logger.log(sdkInstance.logger, 0, null, null, CampaignLogMessage(this, pushPayload, 4), 7)
        return false
    }
    /**
     * Only rich push payloads with a registered rich push handler can be supported. Otherwise the
     * result is false and no handler is called.
     */
    fun isTemplateSupported(context: Context, payload: PushPayload): Boolean {
        val mobileRichRemotePushHandler = if (payload.addOnFeatures.isRichPush) {
            RichPushNotifier.handler
        } else {
            null
        }
        var isTemplateSupported = false
        if (mobileRichRemotePushHandler != null) {
            // The handler is read a second time here. If it became null since the first read, the
            // elvis keeps the result false.
            isTemplateSupported = RichPushNotifier.handler?.isTemplateSupported(context, payload, sdkInstance) ?: false
        }
        Logger.log(sdkInstance.logger, 0, null, null, FuncLogMessage(this, isTemplateSupported, 0), 7)
        return isTemplateSupported
    }
    /**
     * True when either flag is set. For example, isReNotification false with isUpdatePending true
     * gives true.
     */
    fun isTemplateUpdateRequired(state: TokenState): Boolean {
        val isTemplateUpdateRequired = state.isReNotification || state.isUpdatePending
        Logger.log(sdkInstance.logger, 0, null, null, FuncLogMessage(this, isTemplateUpdateRequired, 1), 7)
        return isTemplateUpdateRequired
    }
    /**
     * Builds one logout AccountMetaEvent and posts one task per non-null listener entry to the
     * main thread handler, so the work leaves the caller's thread.
     */
    fun sendAccountMeta() {
        val accountMeta = PermissionUtils.getAccountMeta(sdkInstance)
        val logoutMeta = AccountMetaEvent(accountMeta, 1)
        for (listener in CoreInstanceProvider.getCache(sdkInstance).logoutListeners) {
            // null entries are skipped here
            if (listener == null) {
                continue
            }
            MainThread.handler.post(io.sentry.android.core.A_2(19, logoutMeta, this))
        }
    }
    /**
     * Stores a non-interactive MOE_LOGOUT event straight in the repository. Failures are logged
     * and swallowed, so onLogout carries on after them.
     */
    fun trackLogoutEvent(context: Context, isForcedLogout: Boolean) {
        try {
            if (!PermissionUtils.isSdkEnabled(context, sdkInstance) || !PermissionUtils.isStorageEnabled(context, sdkInstance)) {
                Logger.log(sdkInstance.logger, 0, null, null, EventLogMessage(this, 4), 7)
                return
            }
            val properties = EventProperties(6, false)
            if (isForcedLogout) {
                // A forced logout adds an attribute built from the strings "forced" and "type"; an
                // ordinary logout adds no attribute.
                properties.addAttribute("forced", "type")
            }
            properties.isInteractive = false
            val event = Event("MOE_LOGOUT", properties.build())
            val repository = CoreInstanceProvider.getRepository(context, sdkInstance)
            // The write goes straight to the repository, not through the task handler, so it is
            // done before onLogout batches data.
            repository.addEvent(DataPointEntity(event.dataPoint, -1L, event.time))
        } catch (t: Throwable) {
            Logger.log(sdkInstance.logger, 1, t, null, EventLogMessage(this, 5), 4)
        }
    }
    /**
     * Tracks an activity-start event for each declared activity that is neither recorded as sent
     * nor opted out, then saves the whole declared set.
     */
    fun trackActivities(context: Context) {
        val trackingSettings = sdkInstance.config.screenTracking.trackingSettings
        Logger.log(sdkInstance.logger, 0, null, null, ActivityTrackingLogMessage(5, this), 7)
        val activityNames: List<String> = try {
            val packageManager = context.createPackageContext(context.packageName, 0).packageManager
            val packageName = context.packageName
            // API 33 and above need the PackageInfoFlags overload; older versions take the int
            // form. Both pass the same flag value 1.
            val packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(1))
            } else {
                packageManager.getPackageInfo(packageName, 1)
            }
            // If the package declares no activities, or the lookup fails below, the list is empty.
            // Nothing is then tracked, and an empty set is stored.
            packageInfo.activities?.map { it.name } ?: emptyList()
        } catch (t: Throwable) {
            Logger.log(sdkInstance.logger, 1, t, null, ActivityLog.packageInfoFailed, 4)
            emptyList()
        }
        // Duplicate names collapse in the set, so each activity is tracked at most once per call.
        val screenNames = activityNames.toSet()
        // A null result from preferences is treated as no names sent.
        val sentScreenNames = (CoreInstanceProvider.getRepository(context, sdkInstance).storage.c as StorageAccessor)
            .preferences.readStringSet(emptySet()) ?: emptySet()
        for (screenName in screenNames) {
            if (sentScreenNames.contains(screenName)) {
                continue
            }
            val optedOutScreenNames = sdkInstance.config.screenTracking.optedOutScreenNames
            // An empty opt-out list lets every unsent name through; otherwise listed names are
            // skipped. For example, opt-out [A] with unsent names A and B tracks only B.
            if (optedOutScreenNames.isEmpty() || !optedOutScreenNames.contains(screenName)) {
                val properties = EventProperties(6, false)
                properties.addAttribute(screenName, "ACTIVITY_NAME")
                properties.isInteractive = false
                // The event is tracked on this validator's instance.
                val instance = sdkInstance
                val trackEventRunnable = TrackEventRunnable(instance, context, "EVENT_ACTION_ACTIVITY_START", properties, 21)
                // Each event runs as a job on the instance's task handler, not inline, so it may
                // be recorded after this method returns.
                instance.taskHandler.submit(SdkJob("TRACK_EVENT", false, trackEventRunnable))
            }
        }
        // The full declared set, opted-out names included, is written under sent_activity_list,
        // replacing what was stored.
        val repository = CoreInstanceProvider.getRepository(context, sdkInstance)
        (repository.storage.c as StorageAccessor).preferences.putStringSet("sent_activity_list", screenNames)
    }
}
