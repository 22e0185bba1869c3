/*
 * While resumeCount is still 0 and intentLaunched is set, clears that flag and finishes the held
 * activity with DefaultFinishResult; every invocation then increments resumeCount.
 */
package co.belrabex.hyperkyc

import android.app.Activity

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity.Companion.DefaultFinishResult

class ActivityResumeHandler(
    val activity: HKWebCoreActivity
) : ((Activity) -> Unit) {
    override fun invoke(it: Activity) {
        activity.run {
            if (resumeCount == 0) {
                if (intentLaunched) {
                    intentLaunched = false
                    finishWithResult(DefaultFinishResult)
                }
            }
            resumeCount++
        }
    }
}
