package co.belrabex.hyperkyc

import android.app.Activity
import co.belrabex.hyperkyc.ui.HKMainActivity

internal class SecureFlagSetter constructor(
    private val activity: HKMainActivity
) : (Activity) -> Unit {
    override fun invoke(target: Activity) {
        val secure = activity.viewModel.workflowConfig.properties?.secure
        // Only an explicit true sets the flag; null properties, a null secure value or false leave
        // the activity unchanged.
        if (secure == true) {
            Logger2.d("setupSecureCheck() setting secure flag for ".plus(target.localClassName))
            ActivityResultHelper.setSecure(target, true)
        }
    }
}
