/*
 * Runs the activity's face-capture processing for the given capture state as a suspend call.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState

class HandleFaceModuleFailureCoroutine(
    private val activity: HKMainActivity,
    private val capture: WorkflowUIState.FaceCapture
) {
    suspend operator fun invoke() {
        activity.processFaceCapture(capture)
    }
}
