/*
 * Shows a blocking dialog for a web form page whose renderer has gone; its retry button tears down
 * the form web view, then runs ShowRetryRefresh on the host activity.
 */
package co.belrabex.hyperkyc

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.ShowRetryRefresh
import kotlinx.coroutines.launch

/** The web form page stopped (its renderer is gone): retry starts the page again. */
class ErrorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as HKMainActivity
        isCancelable = false
        return AlertDialog.Builder(activity)
            .setMessage(R.string.hk_web_form_error)
            .setPositiveButton(R.string.hk_retry) { _, _ ->
                activity.formWebViewDriver.destroyWebView()
                // Runs on the activity's scope rather than the dialog's, since pressing the button
                // closes the dialog.
                activity.lifecycleScope.launch { ShowRetryRefresh(activity)() }
            }
            .create()
    }
}
