package co.belrabex.hyperkyc

import android.app.Activity

import co.belrabex.hyperkyc.ui.HKMainActivity

// Decrements the counter; once it reaches 0 the app is reported as gone to background
internal class BackgroundTransitionHandler(private val activity: HKMainActivity) :
    (Activity) -> Unit {
    override fun invoke(it: Activity) {
        // Only the step that lands exactly on zero reports; further decrements below zero log
        // nothing.
        activity.errorCount--
        if (activity.errorCount == 0) {
            activity.hasPendingResult = true
            val map = HKMainActivity.getEventProps(activity, "App went to Background")
            AnalyticsLogger.logAppBackgroundEvent(map)
        }
    }
}
