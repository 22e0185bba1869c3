/*
 * Sets the secure flag on a given activity when the main activity's workflow config marks it
 * secure, logging the target's class name first.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import co.belrabex.hyperkyc.ui.HKMainActivity
import logging.HyperLogger

internal class SecureFlagSetter constructor(
    private val activity: HKMainActivity
) : (Activity) -> Unit {
    override fun invoke(target: Activity) {
        val secure = activity.viewModel.workflowConfig.properties?.secure
        // If properties or secure is null, the check fails and nothing is set.
        if (secure == true) {
            HyperLogger.d(message = "setupSecureCheck() setting secure flag for ".plus(target.localClassName))
            ActivityResultHelper.setSecureFlag(target, true)
        }
    }
}
