package co.belrabex.hyperkyc

import android.app.Activity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

/** A screen of the app stopped: the count [ActivityResumeHandler] raises goes down again. */
internal class SecureFlagErrorHandler(private val activity: HKWebCoreActivity) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        activity.resumeCount--
    }
}
