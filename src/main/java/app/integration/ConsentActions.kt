/*
 * Switches data tracking off or on for the SDK instance registered under an app id. Each call
 * looks up the instance, reads the stored opt-out flag, writes the new flag through a
 * DeviceAttributeHandler, and saves the configuration only when the flag actually changed. Opting
 * out also resets tracking and sets the compliance type to GDPR. An unknown app id makes either
 * call return silently, and any throwable is logged rather than rethrown.
 */
package app.integration

import android.content.Context
import app.ixratec.DeviceAttributeHandler
import app.sdk.internal.ModuleRegistry
import app.sdk.internal.SdkComponents
import app.sdk.model.ComplianceType

object ConsentActions {

    @JvmStatic
    fun optOut(context: Context, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        val handler = DeviceAttributeHandler(sdkInstance, 1)
        try {
            sdkInstance.logger.log {
                "${handler.tag} setDataTrackingOptOut() : is called with opt out."
            }
            // Read before the write below so the old value can decide whether a save is needed;
            // reading after the write would always see true here.
            val currentState =
                SdkComponents.getRepository(context, sdkInstance).localRepository.getDataTrackingStatus().isOptedOut
            handler.setDataTrackingOptOut(context, true)
            // Only the opt-out path clears tracking state and marks GDPR compliance; optIn does
            // neither.
            handler.resetTracking(context)
            handler.setComplianceType(context, ComplianceType.GDPR)

            // Saves only on a false-to-true change, so a second opt-out call in a row does not
            // save again.
            if (currentState.not()) {
                sdkInstance.logger.log {
                    "${handler.tag} setDataTrackingOptOut() : opt out changed. Save Configuration and push now."
                }
                /*trigger sync*/ SdkComponents.getController(sdkInstance).configurationHandler.value.saveConfiguration(context)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${handler.tag} setDataTrackingOptOut() : " }
        }
    }

    @JvmStatic
    fun optIn(context: Context, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        val handler = DeviceAttributeHandler(sdkInstance, 1)
        try {
            sdkInstance.logger.log {
                "${handler.tag} setDataTrackingOptOut() : is called with opt in."
            }
            val currentTrackingStatusModel =
                SdkComponents.getRepository(context, sdkInstance).localRepository.getDataTrackingStatus().isOptedOut
            handler.setDataTrackingOptOut(context, false)
            // True here means the user was opted out, so this saves only on a true-to-false change
            // and repeated opt-in calls skip it.
            if (currentTrackingStatusModel) {
                sdkInstance.logger.log {
                    "${handler.tag} setDataTrackingOptOut() : opt in changed. Save Configuration and push now."
                }
                /*trigger sync*/ SdkComponents.getController(sdkInstance).configurationHandler.value.saveConfiguration(context)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${handler.tag} setDataTrackingOptOut() : " }
        }
    }
}
