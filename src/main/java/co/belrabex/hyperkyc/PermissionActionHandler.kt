/*
 * Handles the two buttons of a microphone permission prompt owned by the given fragment. A click
 * either opens the app's system settings page or hands off to the fragment, depending on whether
 * Android would show a rationale for RECORD_AUDIO. Cancelling only reports a decline to analytics.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import co.belrabex.hyperkyc.ui.HKMainActivity

class PermissionActionHandler(private val fragment: PermissionFragment) : ActionListener {
    
    override fun onActionClick() {
        // A false result means no rationale is due (for example, after a "don't ask again"
        // denial), so the user must grant the mic from the settings screen.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.RECORD_AUDIO)) {
            fragment.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + fragment.requireActivity().applicationContext.packageName)
                )
            )
        } else {
            fragment.onPermissionGranted()
        }
    }
    
    /**
     * The cast throws if the fragment is detached or hosted by another activity.
     */
    override fun onCancel() {
        val cancelReason = "Mic permission denied"
        (fragment.activity as HKMainActivity).uploadAnalytics(
            "auto_declined", errorCode = 106, errorMessage = cancelReason
        )
    }
}
