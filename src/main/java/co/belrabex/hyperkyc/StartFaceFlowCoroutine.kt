package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * The workflow screen's face module: takes the selfie through the capture SDK, keeps its
 * response under the module's id and moves on. A failed capture keeps whatever response came with
 * it; a network failure (error 12) offers the module's retry, and any other error ends the
 * workflow through processHVBridgeError.
 */
class StartFaceFlowCoroutine(
    private val activity: HKMainActivity,
    private val activeScreen: WorkflowUIState.FaceCapture
) {

    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        scope.log("startFaceFlow() called")
        val result = runCatching {
            val response = HyperSnapBridge.startFaceFlow(activity, activeScreen, activity.mainVM.transactionId)
            activity.mainVM.updateFaceData(activeScreen.tag, HyperKycData.FaceData.from(activity.mainVM.gson, response))
            HKMainActivity.flowForwardOrFinish(activity)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            if (error is CancellationException) throw error
            scope.logE("startFaceFlow() onFailure called with: t = [$error]")
            val hvError = (error as? HVException)?.error
            (error as? HVException)?.response?.let {
                activity.mainVM.updateFaceData(activeScreen.tag, HyperKycData.FaceData.from(activity.mainVM.gson, it))
            }
            if (hvError?.errorCode == 12) {
                activity.handleFaceModuleFailure(activeScreen)
            } else {
                activity.processHVBridgeError("startFaceFlow", error, hvError?.errorCode ?: 104, hvError?.errorMessage)
            }
        }
        return result
    }
}
