/*
 * Used as a no-argument callback: each call creates a new ErrorDialog and shows it on the activity
 * through ActivityResultHelper.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ActivityResultHelper
import co.belrabex.hyperkyc.ErrorDialog

/**
 * Shows an [ErrorDialog] on the activity.
 */
internal class UiStateDialogAction(
    private val activity: HKMainActivity
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        ActivityResultHelper.showDialog(activity, ErrorDialog())
    }
}
