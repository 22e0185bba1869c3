/*
 * Handles the two choices of a camera-permission prompt shown by a video statement fragment. The
 * action either asks the fragment to request the permission again or opens this app's system
 * settings page. Cancelling ends the main activity with a declined result.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import co.belrabex.hyperkyc.ui.HKMainActivity

class CameraPermissionListener(
    val fragment: VideoStatementFragment
) : ActionListener {

    override fun onActionClick() {
        // Without a rationale to show, the permission can only be granted from the app's settings screen
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                fragment.requireActivity(),
                Manifest.permission.CAMERA
            )
        ) {
            // Records on the fragment that the settings screen was launched.
            fragment.settingsOpened = true
            fragment.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${fragment.requireActivity().applicationContext.packageName}")
                )
            )
        } else {
            fragment.requestCameraPermission()
        }
    }

    /**
     * Cancelling finishes the hosting activity, which must be an HKMainActivity or the cast
     * throws.
     */
    override fun onCancel() {
        (fragment.activity as HKMainActivity).finishWithResult(
            "auto_declined",
            null,
            106,
            "Camera permission denied",
            false,
            false
        )
    }

}
