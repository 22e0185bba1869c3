/*
 * Wires the plugin's push and in-app listeners into the SDK for one fixed app id, then registers
 * push token listeners. initialize fetches the SDK instance from ModuleRegistry separately for
 * each listener it attaches and skips that listener when none is registered, so the SDK instance
 * for APP_ID must exist first for the listeners to take effect. PushHelper.instance is created
 * lazily under a lock on the PushHelper class, and setUpPushServices catches every Throwable from
 * its registrations.
 */
package plugin

import app.action.ActionRouter
import com.moengage.core.internal.push.PushManager
import com.moengage.hms.pushkit.MoEPushKitHelper
import coreconfig.ConfigState
import corelambdas.CoreLogMessage
import corelogger.DefaultLogger
import helpers.InAppHelperAccess
import helpers.TokenHelperAccess
import inappcache.InAppCache
import inapplistener.InAppEventListener
import inapplistener.InAppMessageHandler
import inappmodule.InAppModule
import instance.InstanceMeta
import pluginbase.pluginLogger
import pushcache.PushCacheProvider
import pushhelper.PushHelper
import pushlistener.PushEventListener
import pushlistener.PushMessageListener
import pushlistener.TokenListener
import pushstate.PushListeners
import registry.ModuleRegistry
import tokenregistry.TokenRegistry

/**
 * Class to initialize the required properties and services.
 *
 */
abstract class PluginSetup {
    companion object {
        /**
         * Every registry lookup, cache lookup and listener InstanceMeta in this class uses this
         * one id.
         */
        private const val APP_ID = "YOUR_APP_ID"

        /**
         * Registers the push and in-app listeners of the base plugin for the app id,
         * then sets up the push services.
         */
        @JvmStatic
        fun initialize() {
            pluginLogger().log(message = PluginMessages.CONFIGURE_BASE_PLUGIN)

            // The whole push block, including PushEventListener registration, runs only when
            // PushManager.b is non-null.
            if (PushManager.b != null) {
                var pushHelper = PushHelper.instance
                if (pushHelper == null) {
                    // Re-reading under the lock keeps two threads from each storing their own new
                    // PushHelper.
                    synchronized(PushHelper::class.java) {
                        pushHelper = PushHelper.instance
                        if (pushHelper == null) {
                            pushHelper = PushHelper()
                        }
                        PushHelper.instance = pushHelper
                    }
                }
                val messageListener = PushMessageListener(InstanceMeta(APP_ID, 0))
                val sdkInstance = ModuleRegistry.getSdkInstance(APP_ID)
                // With no SDK instance for APP_ID, the message listener is dropped and only a log
                // entry is written.
                if (sdkInstance == null) {
                    DefaultLogger.log(message = CoreLogMessage(5, pushHelper))
                } else {
                    PushCacheProvider.getCache(sdkInstance).messageListener = messageListener
                }
                // The same check-lock-check as above runs again before the event listener is
                // added.
                if (PushHelper.instance == null) {
                    synchronized(PushHelper::class.java) {
                        val current = PushHelper.instance
                        PushHelper.instance = current ?: PushHelper()
                    }
                }
                // Each call to initialize adds another new PushEventListener.
                PushListeners.listeners.add(PushEventListener())
            }

            // Each of the three in-app attachments below fetches the SDK instance anew and is
            // skipped on its own when that lookup is null.
            if (InAppModule.handler != null) {
                InAppHelperAccess.getInstance()
                val inAppListener = InAppEventListener()
                val listenerInstance = ModuleRegistry.getSdkInstance(APP_ID)
                if (listenerInstance != null) {
                    InAppCache.forInstance(listenerInstance).eventListeners.add(inAppListener)
                }
                InAppHelperAccess.getInstance()
                val actionRouter = ActionRouter()
                val routerInstance = ModuleRegistry.getSdkInstance(APP_ID)
                if (routerInstance != null) {
                    InAppCache.forInstance(routerInstance).actionRouter = actionRouter
                }
                val inAppHelper = InAppHelperAccess.getInstance()
                val messageHandler = InAppMessageHandler(InstanceMeta(APP_ID, 0))
                val handlerInstance = ModuleRegistry.getSdkInstance(APP_ID)
                if (handlerInstance != null) {
                    // The log entry goes through the instance's own logger, before the handler is
                    // stored.
                    handlerInstance.logger.log(message = CoreLogMessage(26, inAppHelper))
                    InAppCache.forInstance(handlerInstance).messageHandler = messageHandler
                }
            }

            // The value is read but not used.
            @Suppress("UNUSED_VARIABLE")
            val configValue = ConfigState.value
            // This runs even when neither module block above ran.
            setUpPushServices()
        }

        /**
         * Method to set up push services and its handling.
         */
        @JvmStatic
        fun setUpPushServices() {
            // One try covers both registrations, so a throw in the first skips the second and is
            // logged as PUSH_LISTENERS_EMPTY.
            try {
                if (PushManager.c()) {
                    pluginLogger().log(message = InitMessages.PUSH_RECEIVER_REGISTER)
                    MoEPushKitHelper.getInstance().addTokenListener(TokenListener(1))
                }

                if (PushManager.b()) {
                    TokenHelperAccess.getInstance()
                    TokenRegistry.addTokenListener(TokenListener(0))
                }
            } catch (e: Throwable) {
                pluginLogger().log(1, e, message = InitMessages.PUSH_LISTENERS_EMPTY)
            }
        }
    }
}
