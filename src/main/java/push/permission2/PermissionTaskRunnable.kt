/*
 * Dispatches deferred work by integer code. Each branch casts instance and param1 to its own
 * types, so pairing a code with the wrong objects fails with ClassCastException when run()
 * executes, not at construction. param2 is passed on as a boolean flag in every branch. A code
 * outside 0 to 7 makes run() do nothing. Branches 5 and 0 absorb their errors: 5 always completes
 * its TaskSource, and 0 logs failures.
 */
package push.permission2

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Binder
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import app.sdk.core.Logger2
import app.task.CameraException
import camera.CameraController
import camera.CameraSession
import camera.SessionUpdateListener
import co.belrabex.hyperkyc.utils.WebViewPermissionHandler
import co.belrabex.hypersnapsdk.helpers.HVLottieHelper
import co.belrabex.hypersnapsdk.s1_2
import co.belrabex.hypersnapsdk.t1_2
import com.google.firebase.messaging.r_2
import futures.ResultCallback
import notification.NotificationChannelHelper
import permission.PermissionStateHandler
import registry.ModuleRegistry
import tasks.TaskSource

/**
 * A [Runnable] that runs one of several tasks, chosen by [type], on [instance]
 * with [param1] and [param2] as arguments.
 */
class PermissionTaskRunnable(
    val type: Int,
    val instance: Any?,
    val param1: Any?,
    val param2: Boolean
) : Runnable {

    /**
     * Fixes the code to 7, so run() calls update on the session with this callback and flag.
     */
    constructor(session: CameraSession, callback: ResultCallback, flag: Boolean) : this(7, session, callback, flag)

    override fun run() {
        // Branch order does not matter: each code matches at most one case.
        when (type) {
            1 -> WebViewPermissionHandler.a((instance as WebViewPermissionHandler), (param2), param1 as String)
            2 -> s1_2.v0((instance as s1_2), (param2), param1 as HVLottieHelper.Listener)
            3 -> s1_2.Y0((instance as s1_2), (param2), param1 as Spanned)
            4 -> t1_2.l((instance as t1_2), (param2), (param1 as String))
            5 -> {
                val context = instance as Context
                val taskSource = param1 as TaskSource
                try {
                    // If the calling uid differs from the app's own uid, setup is skipped and only
                    // an error is logged.
                    if (Binder.getCallingUid() != context.applicationInfo.uid) {
                        Log.e(
                            "FirebaseMessaging",
                            "error configuring notification delegate for package " + context.packageName
                        )
                    } else {
                        // Falls back to context itself when applicationContext is null.
                        val editor: SharedPreferences.Editor = (context.applicationContext ?: context)
                            .getSharedPreferences("com.google.firebase.messaging", 0).edit()
                        editor.putBoolean("proxy_notification_initialized", true)
                        editor.apply()
                        val notificationManager = context.getSystemService(NotificationManager::class.java)
                        // A true flag installs the proxy delegate. A false flag clears it only
                        // when the current delegate equals the fixed package string, leaving any
                        // other delegate in place.
                        if (param2) {
                            NotificationChannelHelper.setProxyDelegate(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager.notificationDelegate) {
                            r_2.h(notificationManager)
                        }
                    }
                } finally {
                    // Runs in finally, so the task completes with a null result whether setup
                    // succeeded, was skipped or threw.
                    taskSource.setResult(null)
                }
            }
            7 -> (instance as CameraSession).update((param1 as ResultCallback), (param2))
            6 -> {
                val controller = instance as CameraController
                val callback = param1 as ResultCallback
                // Removes the previously pending listener before a new one is stored, so this
                // branch keeps at most one of its listeners registered.
                controller.control.removeCaptureListener(controller.pendingListener)
                controller.enabled = param2
                if (!controller.isActive) {
                    callback.setException(CameraException("Camera is not active."))
                } else {
                    // The returned id ties the new listener to this particular config update; when
                    // the camera is inactive, the callback fails instead and no listener is added.
                    val sessionId = controller.control.updateSessionConfig()
                    val listener = SessionUpdateListener(controller, sessionId, callback)
                    controller.pendingListener = listener
                    controller.control.addCaptureListener(listener)
                }
            }
            0 -> {
                // Updates the permission state for every registered instance
                val context = instance as Context
                val extras = param1 as Bundle?
                runCatching {
                    // runCatching wraps the whole loop, so the first exception ends it, later
                    // instances are not updated, and the error is logged once at level 1.
                    for (sdkInstance in ModuleRegistry.instances.values) {
                        PermissionStateHandler(sdkInstance).updatePermissionState(
                            context,
                            param2,
                            "dialog",
                            extras
                        )
                    }
                }.onFailure { e ->
                    Logger2.log(1, e, message = updateAcrossInstancesLog)
                }
            }
        }
    }
}
