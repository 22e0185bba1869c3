/*
 * Handles FCM push tokens. It asks Firebase for a token when any registered instance has FCM
 * enabled, and it sends a received token to the listeners on the main thread and to the task
 * handler of each FCM-enabled instance. It also schedules a delayed SDK task on a shared
 * single-thread scheduler, which is rebuilt whenever it is missing or shut down.
 */
package app.core3

import android.content.Context
import app.sdk.core.ModuleRegistry
import app.task.SdkInitTask
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal var executor: ScheduledExecutorService? = null

internal fun handlePushToken(
    context: Context,
    pushToken: String,
) {
    // A non-blank token starting with "|ID|" has its first 7 characters removed. Any other token,
    // including a blank one, is used unchanged.
    val sanitizedToken = pushToken.takeIf { it.isNotBlank() && it.startsWith("|ID|") }?.substring(7) ?: pushToken
    Logger2.v { PUSH_TOKEN_HANDLE_START }

    // notify user-registered push token listeners
    GlobalResources.mainThread.post(
        MultiTaskRunnable(PushTokenListenerCache.listeners, sanitizedToken, 3, PushService.FCM)
    )

    // pass the token on for each instance with FCM registration enabled
    ModuleRegistry.allInstances.forEach { (_, sdkInstance) ->
        if (sdkInstance.config.push.fcm.enabled) {
            val pushHandler = SdkPushHandlerFactory.create(sdkInstance)
            pushHandler.sdkInstance.taskHandler.executeRunnable(
                SdkInitTask(context, pushHandler, sanitizedToken, "MoE", 3)
            )
        }
    }
}

internal fun fetchFcmToken(context: Context) {
    try {
        Logger2.v { PUSH_TOKEN_FETCH_START }
        // One Firebase request is made if at least one instance has FCM enabled. Its result goes
        // to TokenCompleteListener.
        val pushEnabled = ModuleRegistry.allInstances.values.any { instance -> instance.config.push.fcm.enabled }
        if (pushEnabled) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                TokenCompleteListener(context)
            )
        }
    } catch (e: Throwable) {
        // Any Throwable from the registry or Firebase is logged and not rethrown.
        Logger2.e(e) { "DeviceTokenGeneratorTask: " }
    }
}

/**
 * Schedules a delayed task after the longest push interval among the instances.
 */
internal fun scheduleSdkTasks(context: Context) {
    // Nothing is scheduled while AppConfig.isEnabled is false.
    if (!AppConfig.isEnabled) {
        return
    }

    Logger2.v { PUSH_TOKEN_SDK_TASK_SCHEDULED }

    // A shut-down executor rejects new tasks, so a fresh one-thread pool replaces it before
    // scheduling.
    if (executor == null || executor?.isShutdown == true) {
        executor = Executors.newScheduledThreadPool(1)
    }

    executor?.schedule(
        SdkTaskRunnable(context, 3),
        ModuleRegistry.allInstances.values.fold(0L) { acc, item ->

            val push = item.config.push

            // The delay is the largest value over all instances, using push.interval for
            // FCM-enabled instances and 20 for the others. For example, intervals 5 and 30 plus
            // one disabled instance give 30 seconds, and no instances gives 0.
            max(acc, if (push.fcm.enabled) push.interval else 20L)
        },
        TimeUnit.SECONDS
    )
}
