/*
 * Produces log lines for a permission activity's lifecycle and notification-permission steps,
 * chosen by a case index. Each line starts with the activity's F1 value, read when invoke runs.
 */
package push.permission

import com.moengage.pushbase.internal.activity.PermissionActivity

class PermissionActivityLogMessages(
    private val activity: PermissionActivity,
    private val caseIndex: Int,
) : Function0<String> {

    /**
     * Indexes 0–4 cover lifecycle callbacks and 5–9 the permission request and launcher results;
     * any other index gives a line with no method name.
     */
    override fun invoke() = when (caseIndex) {
        0 -> "${activity.F1} onCreate() : "
        1 -> "${activity.F1} onPause() : "
        2 -> "${activity.F1} onResume() : "
        3 -> "${activity.F1} onStart() : "
        4 -> "${activity.F1} onStop() : "
        5 -> "${activity.F1} requestNotificationPermission() : Requesting permission"
        6 -> "${activity.F1} requestNotificationPermission() : "
        7 -> "${activity.F1} requestNotificationPermissionLauncher : Permission Granted."
        8 -> "${activity.F1} requestNotificationPermissionLauncher : Permission Denied."
        9 -> "${activity.F1} requestNotificationPermissionLauncher : Finishing activity."
        else -> "${activity.F1} () : "
    }
}
