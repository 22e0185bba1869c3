/*
 * Turns SDK-level switches into stored state for one SdkInstance: enabling, disabling, data
 * tracking opt-out, compliance type and tracking reset. disableSdk and enableSdk first read the
 * current enabled state from the repository and return early when nothing would change, then go
 * through updateSdkStatus. That method either queues a DispatchRunnable on the instance's task
 * handler or writes the feature status JSON itself and then starts or skips device authorization.
 * setComplianceType and resetTracking also leave their work to the task handler.
 */
package app.ixratec

import android.content.Context
import app.config.ConfigDefaults
import app.config.TrackingOptOutConfig
import app.config.TrackingSettings
import app.core3.NetworkFlags
import app.logging.LogPrinter
import app.model.ComplianceType
import app.model.SdkInstance
import app.model.SdkStatus
import app.moengage.CoreLogMessages
import app.moengage.PermissionUtils
import app.reports.LogMessage
import app.sdk.core.DispatchRunnable
import app.sdk.core.Logger2
import app.sdkcore.CoreInstanceProvider
import app.sdkcore.HandlerLog
import app.sdkcore.HandlerTask
import app.sdkcore.OptOutSkippedLog
import app.sdkcore.SdkStatusLog
import app.session.ConstantLogMessage
import app.storage.TrackingStore
import authorization.AuthorizationLogMessage
import org.json.JSONObject

class DeviceAttributeHandler {

    @JvmField
    val sdkInstance: SdkInstance

    /**
     * Both variants store the same instance; variant is not kept.
     */
    constructor(sdkInstance: SdkInstance, variant: Int) {
        when (variant) {
            1 -> this.sdkInstance = sdkInstance
            else -> this.sdkInstance = sdkInstance
        }
    }

    fun setComplianceType(context: Context, complianceType: ComplianceType) {
        sdkInstance.taskHandler.execute(DispatchRunnable(this, context, complianceType, 28))
    }

    /**
     * Returns early when storage already reports disabled; otherwise the status is written before
     * the compliance type becomes OTHER. Any throwable is logged, not rethrown.
     */
    fun disableSdk(context: Context, shouldNotify: Boolean) {
        val instance = sdkInstance
        try {
            Logger2.log(instance.logger, 0, null, null, SdkStatusLog(this, shouldNotify, 0), 7)
            if (!CoreInstanceProvider.getRepository(context, instance).storage.A().isEnabled) {
                Logger2.log(instance.logger, 0, null, null, HandlerLog(this, 2), 7)
                return
            }
            updateSdkStatus(context, SdkStatus(false), shouldNotify)
            setComplianceType(context, ComplianceType.OTHER)
        } catch (e: Throwable) {
            Logger2.log(instance.logger, 1, e, null, HandlerLog(this, 3), 4)
        }
    }

    /**
     * Returns early when already enabled; when NetworkFlags.isEnabled holds, a new session is
     * created and persisted before the enabled status is written.
     */
    fun enableSdk(context: Context, shouldNotify: Boolean) {
        val instance = sdkInstance
        try {
            Logger2.log(instance.logger, 0, null, null, SdkStatusLog(this, shouldNotify, 1), 7)
            if (CoreInstanceProvider.getRepository(context, instance).storage.A().isEnabled) {
                Logger2.log(instance.logger, 0, null, null, HandlerLog(this, 4), 7)
                return
            }
            val analyticsHandler = CoreInstanceProvider.getAnalyticsHandler(context, instance)
            Logger2.log(analyticsHandler.sdkInstance.logger, 0, null, null, ConstantLogMessage(analyticsHandler, 15), 7)
            if (NetworkFlags.isEnabled) {
                analyticsHandler.createAndPersistNewSession(analyticsHandler.context, null)
            }
            updateSdkStatus(context, SdkStatus(true), shouldNotify)
        } catch (e: Throwable) {
            Logger2.log(instance.logger, 1, e, null, HandlerLog(this, 5), 4)
        }
    }

    fun setDataTrackingOptOut(context: Context, optOut: Boolean) {
        val instance = sdkInstance
        // The flag is written only when both the SDK and its storage are enabled; otherwise a skip
        // message is logged and the stored value stays.
        if (PermissionUtils.isSdkEnabled(instance) && PermissionUtils.isStorageEnabled(context, instance)) {
            val trackingStore = CoreInstanceProvider.getRepository(context, instance).storage.c as TrackingStore
            val editor = trackingStore.preferences
            editor.putBoolean("data_tracking_opt_out", optOut)
        } else {
            Logger2.log(instance.logger, 0, null, null, OptOutSkippedLog.INSTANCE, 7)
        }
    }

    fun updateSdkStatus(context: Context, status: SdkStatus, shouldNotify: Boolean) {
        val instance = sdkInstance
        Logger2.log(instance.logger, 0, null, null, LogMessage(6, this, status, shouldNotify), 7)
        // With shouldNotify the status goes to the task handler; without it the write and the
        // authorization step run here on the calling thread.
        if (shouldNotify) {
            val task = DispatchRunnable(this, context, status, 29)
            instance.taskHandler.execute(task)
        } else {
            val tracker = CoreInstanceProvider.getRepository(context, instance)
            val storage = tracker.storage
            val preferences = (storage.c as TrackingStore).preferences
            val jsonObject = JSONObject()
            // A failed put is only logged, so feature_status may be stored as {}.
            try {
                jsonObject.put("isSdkEnabled", status.isEnabled)
            } catch (e1: Exception) {
                LogPrinter.print(1, e1, null, CoreLogMessages.featureStatusError, 4)
            }
            val s = jsonObject.toString()
            preferences.putString("feature_status", s)
            val authHandler = CoreInstanceProvider.getAuthorizationHandler(context, instance)
            val isEnabled = status.isEnabled
            val authInstance = authHandler.sdkInstance
            // Authorization is skipped when the SDK is being disabled, authorization is off in the
            // network config, or storage is disabled.
            if (!isEnabled || !authInstance.config.networkConfig.authorizationConfig.isEnabled || !PermissionUtils.isStorageEnabled(authHandler.context, authInstance)) {
                Logger2.log(authInstance.logger, 2, null, null, AuthorizationLogMessage(1, authHandler), 6)
            } else {
                val message = AuthorizationLogMessage(2, authHandler)
                Logger2.log(authInstance.logger, 4, null, null, message, 6)
                // Listeners start and the device is validated only while validationRequired is
                // false.
                if (NetworkFlags.isEnabled && !(authHandler.validationRequired.value as Boolean)) {
                    authHandler.initialiseListeners()
                    authHandler.validateDevice()
                }
            }
        }
    }

    /**
     * Replaces the opt-out config with a switched-off one that keeps the configured event names
     * and takes fresh settings from ConfigDefaults.emptyEvents, then queues HandlerTask for the
     * rest.
     */
    fun resetTracking(context: Context) {
        val instance = sdkInstance
        Logger2.log(instance.logger, 0, null, null, HandlerLog(this, 7), 7)
        val config = instance.config
        val trackingConfig = config.trackingOptOutConfig

        val settings = TrackingSettings(ConfigDefaults.emptyEvents)
        val events = trackingConfig.eventNames
        val updatedConfig = TrackingOptOutConfig(false, events, settings)
        config.trackingOptOutConfig = updatedConfig
        instance.taskHandler.execute(HandlerTask(context, this, 0))
    }
}
