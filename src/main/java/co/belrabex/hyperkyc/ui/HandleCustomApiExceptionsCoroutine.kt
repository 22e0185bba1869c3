/*
 * Holds an activity and an API call; execute() passes both to startApiFlow with true.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal class HandleCustomApiExceptionsCoroutine(
    private val activity: HKMainActivity,
    private val call: WorkflowUIState.ApiCall
) {

    suspend fun execute() {
        activity.startApiFlow(call, true)
    }
}
