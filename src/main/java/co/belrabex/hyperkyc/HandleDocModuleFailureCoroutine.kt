/*
 * Wraps an activity and a document-capture state so that one suspend call passes both to
 * HKMainActivity.processDocCapture.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState

class HandleDocModuleFailureCoroutine(
    private val activity: HKMainActivity,
    private val capture: WorkflowUIState.DocCapture
) {
    suspend operator fun invoke() {
       HKMainActivity.processDocCapture(activity, capture)
    }
}
