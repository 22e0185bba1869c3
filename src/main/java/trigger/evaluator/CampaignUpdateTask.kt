/*
 * Syncs the handler's campaign paths with a newly fetched campaign list, through two task types
 * that share this class. Type 0 treats the list as TriggerCampaignData. Known campaigns only get
 * their expiry refreshed, while new ones have their trigger parsed into a path that is cached and
 * saved. It then submits a type-1 task with the collected ids and evaluates campaigns. Type 1
 * treats the list as campaign ids and removes each cached path whose id is missing from it. Errors
 * in either branch are logged, not thrown.
 */
package trigger.evaluator

import app.campaign.path.CampaignChannel
import app.campaign.path.CampaignPathInfo
import app.campaign.path.TriggerCampaignData
import app.engine.TaskRouter
import app.sdk.task.Task2
import inapp.CampaignListLog
import inapp.TriggerPathLog
import inapp.logging.PayloadLogMessage

/**
 * Type 0 updates the campaigns for evaluation from the given campaign data,
 * any other type removes the stored paths whose campaign id is not in the given list.
 */
class CampaignUpdateTask(
    private val handler: CampaignEvaluator,
    private val campaignList: ArrayList<*>,
    private val triggerType : Int,
): Runnable {
    override fun run() {
        when (triggerType) {
            0 -> {
                // The cast is unchecked, so elements are only checked when read in the loop. A
                // list of another element type therefore fails inside the try and is logged with
                // id 8.
                val campaignData = campaignList as ArrayList<TriggerCampaignData>
                val sdkInstance = handler.sdkInstance
                try {
                    val campaignDao = CampaignStorage.getDao(handler.context, sdkInstance)
                    val campaignIdList = ArrayList<String>()
                    for (campaign in campaignData) {
                        val campaignId = campaign.campaignId
                        val triggerPayload = campaign.triggerJson
                        val campaignExpireTime = campaign.expiryTime
                        sdkInstance.logger.log(
                            message = CampaignDataLog(handler, campaignId, triggerPayload, campaignExpireTime)
                        )
                        // Every id is recorded before the skip checks below, so the follow-up
                        // removal task keeps all campaigns present in this batch, whether they
                        // were new or not.
                        campaignIdList.add(campaignId)
                        val campaignPath = handler.campaignModuleCache.getCampaignPath(
                                handler.module,
                                campaignId
                        )
                        if (campaignPath != null) {
                            // An unchanged expiry means nothing to do. A different expiry is
                            // written to the cached path object and to the store, and the trigger
                            // is not parsed again in either case.
                            if (campaignPath.campaignExpiryTime == campaignExpireTime) {
                                sdkInstance.logger.log(message = PayloadLogMessage(handler, campaignId, 10))
                                continue
                            } else {
                                sdkInstance.logger.log(message = PayloadLogMessage(handler, campaignId, 11))
                                campaignPath.campaignExpiryTime = campaignExpireTime
                                campaignDao.updateExpiry(campaignExpireTime, campaignPath.campaignId)
                                continue
                            }
                        }

                        sdkInstance.logger.log(message = SimpleHandlerLog(5, handler))
                        val path = TaskRouter(sdkInstance).parseCampaignTrigger(triggerPayload)
                        sdkInstance.logger.log(message = TriggerPathLog(handler, path))
                        val module = handler.module
                        // wait period is given in seconds, stored in milliseconds; -1 when absent
                        val waitTime = if (!triggerPayload.has("trigger_wait_time")) {
                            -1L
                        } else {
                            // For example, a wait_period of 30 becomes 30000. If the key holds the
                            // wrong type, getJSONObject or getLong throws, which ends the whole
                            // batch in the catch.
                            triggerPayload.getJSONObject("trigger_wait_time")
                                    .getLong("wait_period") * 1000
                        }
                        val campaignPathInfo = CampaignPathInfo(module, campaignId, campaignExpireTime, path, -1L, waitTime, -1, null)
                        handler.campaignModuleCache.addCampaignPath(campaignPathInfo)
                        // The path is cached before it is saved, so a failed save leaves it in the
                        // cache but not in the store, and the remaining campaigns are skipped.
                        campaignDao.saveCampaignPath(campaignPathInfo)
                        sdkInstance.logger.log(message = SimpleHandlerLog(6, handler))
                    }
                    sdkInstance.logger.log(message = SimpleHandlerLog(7, handler))
                    sdkInstance.logger.log(message = CampaignListLog(handler, campaignIdList, 1))
                    // Removal of campaigns no longer present runs as its own task, using the full
                    // id list gathered above rather than the raw campaign data.
                    sdkInstance.taskManager.submit(
                            Task2(
                                    "TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH",
                                    false,
                                    CampaignUpdateTask(handler, campaignIdList, 1)
                            )
                    )
                    handler.campaignModuleCache.deleteExpiredPaths(CampaignChannel.IN_APP)
                    // Evaluation comes last so it sees every path added or refreshed in this pass.
                    handler.evaluateCampaigns()
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e, message = SimpleHandlerLog(8, handler))
                }
            }
            else -> {
                val sdkInstance = handler.sdkInstance
                try {
                    val storedUsers = handler.campaignModuleCache.getAllCampaignPaths(handler.module)
                    val expiredList = ArrayList<CampaignPathInfo>()
                    for (entry in storedUsers) {
                        // Membership uses the list's contains, so the list must hold ids of the
                        // same type as the cache keys. An empty list marks every cached path for
                        // removal.
                        if (!campaignList.contains(entry.key)) {
                            expiredList.add(entry.value)
                        }
                    }
                    sdkInstance.logger.log(message = CampaignListLog(handler, expiredList, 2))
                    // Paths are collected first and removed afterwards, so the cache map is not
                    // changed while it is being iterated.
                    for (users in expiredList) {
                        handler.removeCampaign(users)
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e, message = SimpleHandlerLog(4, handler))
                }
            }
        }
    }

}
