/*
 * Runs one of two background jobs for the handler's module, picked by the type given at
 * construction. Type 0 cancels the notification for each stored campaign id, deletes the stored
 * campaigns and clears the module cache. Any other type reads the stored paths, resets the expired
 * ones, fills the cache, drops expired cache entries and then asks the handler to evaluate
 * campaigns. Both branches read sdkInstance, context, module and the cache from the handler when
 * run() executes. Failures in either branch are caught and logged, not rethrown.
 */
package trigger.evaluator

import app.campaign.path.PathExpiryReason
import inapp.logging.ConstantLogMessage
import sdk.core.handler.Evaluator
import app.moengage.PermissionUtils

/**
 * Type 0 deletes all campaign paths of the handler's module,
 * any other type loads the stored paths when the SDK is initialised.
 */
class CampaignPathTask(
    private val handler: CampaignEvaluator,
    private val triggerType: Int,
) : Runnable {
    override fun run() {
        when (triggerType) {
            0 -> {
                val sdkInstance = handler.sdkInstance
                val context = handler.context
                val module = handler.module
                try {
                    sdkInstance.logger.log(message = ConstantLogMessage(29, handler))
                    val campaignDao = CampaignStorage.getDao(context, sdkInstance)
                    val allCampaigns = campaignDao.getCampaignIds(module)
                    allCampaigns.forEach {
                        // Each id goes through toInt(), so an id that is not a whole number in Int
                        // range throws. The catch below then stops the job before deleteCampaigns
                        // runs, leaving the rows and the cache untouched.
                        PermissionUtils.removeNotification(sdkInstance, context, it.toInt())
                    }
                    campaignDao.deleteCampaigns(module)
                    // The cache is cleared only after the stored rows are deleted, so an exception
                    // from the delete leaves the cache still holding the paths.
                    handler.campaignModuleCache.clearCache(module)
                    sdkInstance.logger.log(message = SimpleHandlerLog(0, handler))
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e, message = SimpleHandlerLog(1, handler))
                }
            }
            else -> {
                val sdkInstance = handler.sdkInstance
                val dataModuleId = handler.module
                try {
                    sdkInstance.logger.log(message = HandlerStateLog(handler, 18))
                    val campaignDao = CampaignStorage.getDao(handler.context, sdkInstance)
                    val allCampaigns = campaignDao.getCampaignPaths(dataModuleId)
                    val expirationEvaluator = Evaluator(sdkInstance, 1)
                    // Kept as a set, so a campaign id that appears on more than one stored path is
                    // handed to expirePaths only once.
                    val invalidPathList = LinkedHashSet<String>()
                    allCampaigns.forEach { path ->
                        sdkInstance.logger.log(message = CampaignPathLog(handler, path, 0))
                        if (expirationEvaluator.isExpired(path)) {
                            sdkInstance.logger.log(message = SimpleHandlerLog(2, handler))
                            invalidPathList.add(path.campaignId)
                            handler.resetCampaignPath(path)
                        }
                        // Every loaded path is cached, expired or not; expired ones have just been
                        // reset through the handler.
                        handler.campaignModuleCache.addCampaignPath(path)
                    }
                    handler.campaignModuleCache.deleteExpiredPaths(dataModuleId)
                    if (invalidPathList.isNotEmpty()) {
                        handler.campaignModuleCache.expirePaths(dataModuleId, PathExpiryReason.SECONDARY_PATH_TIME_EXPIRED, invalidPathList)
                    }
                    // Evaluation runs only after the cache has been filled and cleaned, so it
                    // works on the paths just loaded.
                    handler.evaluateCampaigns()
                    sdkInstance.logger.log(message = HandlerStateLog(handler, 19))
                } catch (e: Throwable) {
                    // Id 3 is logged with the caught Throwable, and in that case HandlerStateLog
                    // 19 is never logged.
                    sdkInstance.logger.log(1, e, message = SimpleHandlerLog(3, handler))
                }
            }
        }
    }
}
