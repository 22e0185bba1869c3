package co.belrabex.hyperkyc

import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.launch

/** The retry of an API module whose call got no answer: runs the call again once online. */
class ApiFailureCallback(
    private val activity: HKMainActivity,
    private val apiFlowUIState: WorkflowUIState.ApiCall
) : () -> Unit {
    override fun invoke() {
        if (!NetworkUtils.isNetworkAvailable(activity)) return
        activity.showRetry(false)
        activity.binding.flContent.visibility = View.VISIBLE
        activity.ignoreBackPress = false
        activity.lifecycleScope.launch { activity.startApiFlow(apiFlowUIState) }
    }
}
