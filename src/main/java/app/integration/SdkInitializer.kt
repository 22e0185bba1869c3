/*
 * Sets up one SDK instance while holding the instance manager's lock, so concurrent calls run one
 * at a time. It derives the application context and debug flags, fixes the app id on the
 * SdkConfig, builds an SdkInstance and registers it with ModuleRegistry; if registration fails the
 * call ends there. Completing initialisation and integration setup are handed to the instance's
 * task handler instead of being called directly. A lifecycle observer is registered after both are
 * queued.
 */
package app.integration

import com.lendingplate.lendingplate
import com.moengage.core.MoEngage
import app.core3.NetworkFlags
import app.sdk.config.SdkConfig
import app.sdk.core.Logger2
import app.sdk.executor.Job
import app.sdk.internal.IntegrationSetup
import app.sdk.internal.ModuleRegistry
import app.sdk.lifecycle.LifecycleObserverRegistry
import app.sdk.model.InstanceConfig
import app.sdk.model.SdkInstance
import app.sdk.remoteconfig.RemoteConfigDefaults
import app.sdk.state.SdkState
import app.sdk.utils.isAppDebuggable
import app.sdk.utils.isTestEnvironment

object SdkInitializer {

    @JvmStatic
    fun initialise(moEngage: MoEngage, sdkState: SdkState) {
        val instanceManager = MoEngage.b
        synchronized(instanceManager.lock) {
            val holder = moEngage.a
            val context = (holder.a as lendingplate).applicationContext
            // Set from the app's debuggable flag before any other setup step.
            NetworkFlags.debuggable = context.isAppDebuggable()
            check("YOUR_APP_ID".isBlank().not()) {
                "App-Id is empty, SDK cannot be initialised."
            }
            val isDebugBuild = (holder.b as SdkConfig).environmentConfig.environment.isTestEnvironment()
            val sdkConfig = InstanceConfig(isDebugBuild)

            // In a test environment the id gets a "_DEBUG" suffix, e.g. "YOUR_APP_ID" becomes
            // "YOUR_APP_ID_DEBUG"; otherwise it is used unchanged.
            val finalAppId =
                if ("YOUR_APP_ID".isBlank().not()) {
                    if (isDebugBuild) {
                        "YOUR_APP_ID" + "_DEBUG"
                    } else {
                        "YOUR_APP_ID"
                    }
                } else {
                    throw IllegalStateException("App-id cannot be blank.")
                }
            (holder.b as SdkConfig).appId = finalAppId
            val sdkInstance = SdkInstance(sdkConfig, holder.b as SdkConfig, RemoteConfigDefaults.defaultConfig())
            // If ModuleRegistry rejects the instance, nothing is queued and no lifecycle observer
            // is registered.
            if (ModuleRegistry.addInstance(sdkInstance).not()) {
                Logger2.print { "${instanceManager.tag} init(): sdk instance was not created." }
                return
            }

            sdkInstance.taskHandler.execute(
                Job("INITIALISATION", true) {
                    instanceManager.completeInitialisation(sdkInstance, context, sdkState)
                }
            )
            sdkInstance.taskHandler.executeRunnable { IntegrationSetup.setUp(holder, sdkInstance) }

            val serviceProvider = LifecycleObserverRegistry
            serviceProvider.register(holder.a as lendingplate)

            // Only the log calls sit inside this try; an exception from the queuing or observer
            // registration above reaches the caller.
            try {
                sdkInstance.logger.log(3) { "${instanceManager.tag} init(): initialising SDK" }
                sdkInstance.logger.log(3) { "${instanceManager.tag} init(): $sdkInstance" }
                sdkInstance.logger.log(3) { "${instanceManager.tag} init(): initialisation queued" }
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "${instanceManager.tag} init(): " }
            }
        }
    }
}
