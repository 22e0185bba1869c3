/*
 * Connects a campaign channel to trigger evaluation. One function stores an evaluation state
 * holding the channel's listener in the instance's module cache. The other queues that channel's
 * initialisation task on the instance's task handler.
 */
package app.support

import android.content.Context
import app.campaign.path.CampaignChannel
import app.dispatch.Task
import inapp.CampaignEvaluationListener
import app.sdk.SdkInstance
import trigger.evaluator.CampaignEvaluationState
import trigger.evaluator.CampaignPathTask
import trigger.evaluator.CampaignStorage

fun registerEvaluationListener(
    sdkInstance: SdkInstance,
    module: CampaignChannel,
    campaignEvaluationListener: CampaignEvaluationListener
) {
    val moduleCache = CampaignStorage.getModuleCache(sdkInstance)
    with(moduleCache) {
        this.sdkInstance.logger.log {
            "TriggerRepository: $module registered with listeners"
        }
        // Keyed by channel, so registering the same channel again replaces the earlier state and
        // its listener.
        evaluationStates[module] =
            CampaignEvaluationState(this.sdkInstance, campaignEvaluationListener)
    }
}

fun initModule(context: Context, sdkInstance: SdkInstance, module: CampaignChannel) {
    val campaignEvaluator = CampaignStorage.getInstance(context, sdkInstance, module)
    // The task is handed to the task handler, so initModule returns without running the path task
    // itself.
    campaignEvaluator.sdkInstance.taskHandler.execute(
        Task(
            "TAG_TRG_EVL_MODULE_INITIALISATION",
            false,
            CampaignPathTask(campaignEvaluator, 1)
        )
    )
}
