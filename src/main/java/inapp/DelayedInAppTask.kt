/*
 * A Runnable that carries the controller and an app context, so deferred in-app work can run later
 * on whatever thread takes it.
 */
package inapp

import android.content.Context
import app.sdk.core.Logger
import app.reports.LifecycleTask
import testinapp.syncTestInAppEvents

// taskType 0 schedules the test in-app event sync, any other value hands the app context back to the controller
internal class DelayedInAppTask(
    private val inAppController: InAppController,
    private val context: Context,
    private val taskType: Int,
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                try {
                    // The test event sync does not run inside this run(). It runs later as a
                    // LifecycleTask on the SDK task manager.
                    Logger.v(ControllerStateLog(inAppController, 8))
                    val sdkInstance = inAppController.sdkInstance
                    sdkInstance.taskManager.submit(
                        LifecycleTask(
                            "TEST_IN_APP_EVENT_SYNC_TASK",
                            false,
                        ) { syncTestInAppEvents(context, sdkInstance) }
                    )
                } catch (throwable: Throwable) {
                    Logger.e(throwable, ControllerStateLog(inAppController, 9))
                }
            }

            else -> {
                inAppController.handleAppContext(context)
            }
        }
    }
}
