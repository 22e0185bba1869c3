package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the web form page of a workflow with `useWebForm` in the workflow screen, with the
 * screen's module host as its bridge; a native workflow has none.
 */
class WebFormStarter(private val activity: HKMainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!activity.isObserving) return
        activity.logD("startWebForm() called")
        activity.moduleHost = FormModuleHost(activity)
        // The page's back button: as the first form module of the workflow asks.
        val showBackButton = activity.viewModel.workflowConfig.modules
            .firstOrNull { it.type == "form" }?.let { it.properties.showBackButton } ?: false
        activity.formWebViewDriver = FormWebViewDriver(activity, activity.moduleHost, showBackButton)
    }
}
