/*
 * Builds a Runnable that runs one lifecycle job chosen by an integer code. Code 0 starts a
 * periodic reports flush, 1 runs the in-app sync handler, 2 does in-app message housekeeping and
 * shows pending and scheduled messages, 3 syncs in-app meta, and 4 picks and shows the best cached
 * campaign. Any other code processes the core handler. Cases 2 to 4 catch and log every Throwable.
 * Cases 0, 1 and the default let errors escape the runnable. The second overload only swaps the
 * order of the parameters.
 */
package app.reports

import android.content.Context
import app.components.SdkComponents
import app.core2.SdkComponent
import app.inapp.CampaignLog
import app.inapp.InAppHandler
import inapp.InAppLogMessage
import inapp.InAppLogMessage2
import app.inapp.InAppManager
import inapp.InAppUtils
import app.inapp.storage.InAppRepository
import app.model.SdkInstance
import app.processor.InAppProcessor
import trigger.evaluator.EvaluatorLogMessage
import app.utils.CoreUtils

internal fun LifecycleTask(context: Context, sdkInstance: SdkInstance, number: Int): Runnable =
    Runnable {
        when (number) {
            0 -> {
                // performSync refreshes config and queues an authenticated sync task, so batches
                // are not uploaded on this thread.
                SdkComponents.getReportsHandler(sdkInstance)
                    .performSync(context, SyncTrigger.APP_FOREGROUND_PERIODIC_FLUSH)
            }
            1 -> InAppManager.getSyncHandler(sdkInstance).sync(context)
            2 -> {
                val sdkComponent = SdkComponent(context, sdkInstance)
                val inAppRepository =
                    sdkComponent.third as InAppRepository
                try {
                    sdkInstance.logger.log(message = EvaluatorLogMessage(21, sdkComponent))
                    val currentTime = CoreUtils.currentTimeMillis()
                    val mixt = inAppRepository.holder.trackingStore
                    // A missing key reads as 0, so on first run the check below passes for any
                    // current time above 900.
                    val getLong = mixt.preferences
                        .getLong("inapp_html_assets_delete_time", 0)
                    // 900 is added directly to the stored value. With a stored 1,000,000 the sync
                    // runs again only once currentTime exceeds 1,000,900.
                    if (getLong + 900 < currentTime) {
                        sdkComponent.syncInAppMessages()
                        // Stored only after syncInAppMessages returns. If that call throws, the
                        // old time stays and the next run tries again.
                        mixt.preferences
                            .putLong(currentTime, "inapp_html_assets_delete_time")
                    }
                    // Pending and scheduled messages are processed on every run, whether or not
                    // the time check passed.
                    InAppManager.getViewHandler(sdkInstance).processPending(context)
                    InAppManager.getViewHandler(sdkInstance).processScheduled(context)
                } catch (throwable: Throwable) {
                    sdkInstance.logger.log(
                        level = 1,
                        t = throwable,
                        message = EvaluatorLogMessage(22, sdkComponent)
                    )
                }
            }
            3 -> {
                val inAppController = InAppManager.getController(sdkInstance)
                // Logging in this case uses the controller's own instance, not the sdkInstance
                // passed in.
                var sdkInstance2 = inAppController.sdkInstance
                try {
                    val inAppRepository2 = InAppManager.getRepository(context, sdkInstance2)
                    if (InAppUtils.isInAppStateEnabled(context, sdkInstance2)) {
                        // onMetaSynced runs only if syncMeta returned without throwing and in-app
                        // state is enabled.
                        inAppController.syncMeta(context)
                        inAppRepository2.onMetaSynced()
                    }
                } catch (throwable: Throwable) {
                    sdkInstance2.logger.log(
                        level = 1,
                        t = throwable,
                        message = InAppLogMessage2(11, inAppController)
                    )
                }
            }
            4 -> {
                val inAppRepository3 =
                    InAppProcessor(context, sdkInstance)
                try {
                    sdkInstance.logger.log(message = InAppLogMessage(11, inAppRepository3))
                    if (InAppUtils.isInAppEnabled(context, sdkInstance)) {
                        InAppUtils.refreshPositionData(context, sdkInstance)
                        val inList = InAppManager.getCache(sdkInstance).campaigns
                        // Chooses from every cached campaign. A null result means none qualified,
                        // and nothing is shown.
                        val campaignBestCampaign = inAppRepository3.selectBestCampaign(inList)
                        if (campaignBestCampaign == null) {
                            sdkInstance.logger.log(
                                level = 1,
                                message = InAppLogMessage(15, inAppRepository3)
                            )
                        } else {
                            sdkInstance.logger.log(message = CampaignLog(inAppRepository3, campaignBestCampaign, 3))
                            // The payload is fetched with a null second argument. A null payload
                            // stops the display and is logged at level 1.
                            val fetchCampaignPayload = inAppRepository3.fetchCampaignPayload(campaignBestCampaign, null)
                            if (fetchCampaignPayload == null) {
                                sdkInstance.logger.log(
                                    level = 1,
                                    message = InAppLogMessage(14, inAppRepository3)
                                )
                            } else if (InAppUtils.hasValidTtl(campaignBestCampaign)) {
                                sdkInstance.logger.log(
                                    message = InAppLogMessage(12, inAppRepository3)
                                )
                                InAppManager.getViewHandler(sdkInstance)
                                    .showCampaign(context, campaignBestCampaign, fetchCampaignPayload, null)
                            } else {
                                (inAppRepository3.handler as InAppHandler)
                                    .displayHandler.buildAndShow(context, campaignBestCampaign, fetchCampaignPayload)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    sdkInstance.logger.log(
                        level = 1,
                        t = throwable,
                        message = InAppLogMessage(13, inAppRepository3)
                    )
                }
            }
            else -> SdkComponents.getHandler(context, sdkInstance).process()
        }
    }

/**
 * Same task as the overload above, with context and sdkInstance swapped in the parameter list.
 */
internal fun LifecycleTask(sdkInstance: SdkInstance, context: Context, number: Int): Runnable =
    LifecycleTask(
        context,
        sdkInstance,
        number
    )
