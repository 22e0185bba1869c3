/*
 * Activity callback that logs an app-foreground analytics event for the main activity's pending
 * result, then bumps its counter.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import co.belrabex.hyperkyc.ui.HKMainActivity

internal class ForegroundHandler(
    private val activity: HKMainActivity
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        // Needs the counter still at zero; clearing the flag keeps one pending result from logging
        // twice.
        if (activity.errorCount == 0 && activity.hasPendingResult) {
            // Record App Foreground Event
            activity.hasPendingResult = false
            AnalyticsLogger.instance.logAppForegroundEvent(
                HKMainActivity.getEventProps(
                    activity, "App came to Foreground"
                )
            )
        }
        activity.errorCount++ // Counting the foreground of an activity.
    }
}
