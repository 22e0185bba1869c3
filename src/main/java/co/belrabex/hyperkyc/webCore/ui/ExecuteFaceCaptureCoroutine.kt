/*
 * Waits for the activity to finish initializing, then hands this face capture state to its capture
 * handler.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal class ExecuteFaceCaptureCoroutine(private val activity: HKWebCoreActivity, private val capture: WorkflowUIState.FaceCapture) {
    suspend fun execute() {
        activity.awaitInitialization()
        activity.handleCapture(capture)
    }
}
