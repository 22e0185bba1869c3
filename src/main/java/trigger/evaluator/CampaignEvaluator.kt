package trigger.evaluator

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.campaign.path.CampaignChannel
import app.campaign.path.CampaignPathInfo
import campaign.EnrichedEvent
import app.campaign.path.EventNode
import app.campaign.path.PathExpiryReason
import campaign.PathResult
import campaign.TriggerPoint
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import condition.ConditionEvaluator
import app.engine.TaskRouter
import executor.Job
import model.Event
import model.SdkInstance
import storage.CampaignPathRepository
import app.moengage.PermissionUtils

private const val TAG = "TriggerEvaluator_CampaignEvaluator"

/**
 * The `CampaignEvaluator` class is responsible for evaluating campaign paths based on triggered events.
 * It processes event nodes in a campaign path, evaluates their conditions, and determines if the path can be completed.
 *
 * - **Event Processing**: Evaluates primary and secondary event nodes in a campaign path.
 * - **Path Completion Check**: Determines whether a campaign path can be completed based on event execution and constraints.
 * - **State Management**: Tracks campaign paths execution states such as SUCCESS, PATH_NOT_COMPLETED, and expired statuses.
 * - **Scheduling Support**: Schedule job for pending jobs.
 *
 * @property context The Android context used for database access and job scheduling.
 * @property sdkInstance The SDK instance managing the campaign evaluation.
 * @property module The campaign module being evaluated.
 */
internal class CampaignEvaluator(
    val context: Context,
    val sdkInstance: SdkInstance,
    private val module: CampaignChannel
) {
    private val lock = Any()

    private val campaignRepository = CampaignStorage.moduleCache(sdkInstance)

    /**
     * Cancels the scheduled job and removes campaign from the cache as well as from db for the given path info.
     */
    @SuppressLint("InlinedApi")
    fun removeCampaign(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log { "$TAG removeCampaign() : Expired Campaign paths: ${campaignPathInfo.campaignId}" }
        // The job is cancelled first so a pending job cannot fire for a path that is being deleted
        // from memory and storage.
        PermissionUtils.cancelJob(sdkInstance, context, campaignPathInfo.jobId)
        campaignRepository.removeCampaignFromMemory(module, campaignPathInfo.campaignId)
        CampaignStorage.dao(context, sdkInstance).deletePathByCampaignId(campaignPathInfo.campaignId)
    }

    /**
     * This method is used to evaluate campaign path of any campaign
     * @param campaignPathInfo campaignPathInfo
     * @param callingContext trigger point of the evaluation
     */
    fun evaluateCampaignPath(
        campaignPathInfo: CampaignPathInfo,
        callingContext: TriggerPoint,
    ): Boolean {
        sdkInstance.logger.log { "$TAG evaluateCampaignPath() : ${campaignPathInfo.campaignId}, $callingContext" }
        val conditionEvaluator = ConditionEvaluator(sdkInstance, 1)
        sdkInstance.logger.log { "$TAG evaluateCampaignPath() : Evaluating path for trigger point: $callingContext" }
        // The checks run in order. Campaign expiry wins over secondary expiry, and the path is
        // traversed only if neither has expired. An expiry time equal to now already counts as
        // expired.
        val pathResult = when {
            campaignPathInfo.campaignExpiryTime <= System.currentTimeMillis() -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : Campaign Expired - ${campaignPathInfo.campaignId}" }
                PathResult.CAMPAIGN_EXPIRED
            }

            conditionEvaluator.isSecondaryPathExpired(campaignPathInfo) -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : Secondary expired - ${campaignPathInfo.campaignId}" }
                PathResult.SECONDARY_PATH_EXPIRED
            }

            else -> {
                val taskRouter = TaskRouter(sdkInstance)
                val campaignPath = campaignPathInfo.campaignPath
                if (taskRouter.traverse(callingContext, campaignPath)) {
                    sdkInstance.logger.log { "$TAG evaluateCampaignPath() : Path completed - ${campaignPathInfo.campaignId}" }
                    PathResult.SUCCESS
                } else {
                    sdkInstance.logger.log { "$TAG evaluateCampaignPath() : Path not completed - ${campaignPathInfo.campaignId}" }
                    PathResult.PATH_NOT_COMPLETED
                }
            }
        }
        // Only SUCCESS returns true. Every other result returns false.
        when (pathResult) {
            PathResult.CAMPAIGN_EXPIRED -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : PathResult.CAMPAIGN_EXPIRED" }
                // Remove campaign from cache.
                removeCampaign(campaignPathInfo)
                // Mark campaign as completed.
                campaignRepository.markCompleted(
                    module,
                    PathExpiryReason.CAMPAIGN_EXPIRED,
                    setOf(campaignPathInfo.campaignId)
                )
                return false
            }

            PathResult.SECONDARY_PATH_EXPIRED -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : PathResult.SECONDARY_PATH_EXPIRED" }
                // The path is reset so the campaign can start over from a new primary event.
                resetCampaignPath(campaignPathInfo)
                // mark campaign as path completed.
                campaignRepository.markCompleted(
                    module,
                    PathExpiryReason.SECONDARY_PATH_TIME_EXPIRED,
                    setOf(campaignPathInfo.campaignId)
                )
                return false
            }

            PathResult.PATH_NOT_COMPLETED -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : PathResult.PATH_NOT_COMPLETED" }
                return false
            }

            PathResult.SUCCESS -> {
                sdkInstance.logger.log { "$TAG evaluateCampaignPath() : PathResult.SUCCESS" }
                // A completed path is reset and saved here, so callers must not save it again
                // after a true result.
                resetCampaignPath(campaignPathInfo)
                return true
            }
        }
    }

    /**
     * Evaluates campaign for event triggered.
     */
    fun evaluateCampaign(campaignId: String, triggerPoint: TriggerPoint) {
        sdkInstance.taskManager.post(Job("TAG_TRG_EVL_CAMPAIGN_EVALUATION", false) {
            // A campaign with no stored path is skipped without logging.
            campaignRepository.getCampaignPath(module, campaignId)?.let {
                evaluateCampaignPath(it, triggerPoint)
            }
        })
    }

    /**
     * Evaluates the campaigns primed for evaluation and the pending events of the module.
     */
    fun evaluateCampaigns() {
        sdkInstance.logger.log { "$TAG evaluateCampaigns() : Starting campaign evaluation for module: $module" }

        try {
            // Get trigger points of campaigns that are primed for evaluation.
            val triggerCampaigns = campaignRepository.getTriggerPoints(module).toMap()
            // Iterate over each campaign id and its associated trigger point in the campaigns map.
            triggerCampaigns.forEach { (campaignId, triggerPoint) ->
                sdkInstance.logger.log { "$TAG evaluateCampaigns() : Evaluating trigger point '$triggerPoint' for campaignId '$campaignId'." }
                // This only posts a job. Evaluation runs later on the task manager, after this
                // method has returned.
                evaluateCampaign(campaignId, triggerPoint)
            }

            triggerCampaignsWithMissingEvents()
            // Pending events are cleared only after an evaluation job has been posted for each
            // one. If an earlier step throws, they are kept for the next run.
            campaignRepository.clearPendingEvents(module)

            sdkInstance.logger.log { "$TAG evaluateCampaigns() : Campaign evaluation process completed successfully." }
        } catch (t: Throwable) {
            // Errors are logged and not rethrown, so one failing run does not stop later
            // evaluations.
            sdkInstance.logger.log(1, t) { "$TAG evaluateCampaigns() : Error during campaign evaluation." }
        }
    }

    /**
     * Posts an evaluation job for every pending event of the module.
     */
    private fun triggerCampaignsWithMissingEvents() {
        // toList copies the pending events, so clearing them afterwards does not affect this loop.
        for (event in campaignRepository.getPendingEvents(module).toList()) {
            sdkInstance.logger.log { "$TAG triggerCampaignsWithMissingEvents() : Evaluating event: $event" }
            evaluateEvent(event)
        }
    }

    private fun evaluateEvent(event: Event) {
        sdkInstance.taskManager.post(Job("TAG_TRG_EVL_EVENT_EVALUATION", false) {
            EventEvaluator(context, sdkInstance, module).evaluate(event)
        })
    }

    /**
     * Evaluates campaign triggered event, if primary event matches then schedule the secondary event.
     *
     */
    fun triggerCampaignsForEvent(
        eventNode: Event,
        event: EnrichedEvent
    ): LinkedHashMap<String, Event> {
        sdkInstance.logger.log { "$TAG triggerCampaignsForEvent() : Started." }
        // LinkedHashMap keeps the campaigns in the order returned for this event name.
        val campaignsToTrigger = LinkedHashMap<String, Event>()
        val taskRouter = TaskRouter(sdkInstance)
        val campaignsPrimary =
            campaignRepository.getPrimaryCampaigns(module, event.eventName)
        sdkInstance.logger.log { "$TAG triggerCampaignsForEvent() : " }
        campaignsPrimary.forEach {
            sdkInstance.logger.log { "$TAG start: triggerCampaignsForEvent() - Checking campaignId = $it" }

            campaignRepository.getCampaignPath(module, it)?.also { campaignPathInfo ->

                val campaignPath = campaignPathInfo.campaignPath
                // Find the primary node and update match status
                val isPrimaryAvailable =
                    taskRouter.traverseToMarkPrimaryEvent(campaignPath, event)
                // Only campaigns whose primary node matched this event are evaluated. The others
                // are left untouched.
                if (isPrimaryAvailable) {
                    sdkInstance.logger.log {
                        "$TAG triggerCampaignsForEvent() - isPrimaryAvailable = $isPrimaryAvailable"
                    }
                    if (evaluateCampaignPath(
                            campaignPathInfo,
                            TriggerPoint.EVENT_PERFORMED
                        )
                    ) {
                        sdkInstance.logger.log {
                            "$TAG triggerCampaignsForEvent() - Valid $campaignPath Triggering"
                        }
                        // A completed campaign is triggered with the event that completed it.
                        campaignsToTrigger[it] = eventNode
                    } else {
                        sdkInstance.logger.log {
                            "$TAG triggerCampaignsForEvent() - Invalid : $campaignPath"
                        }
                        // An incomplete path records this event as the primary event and waits for
                        // its secondary events. An expired campaign has been removed and is not saved again.
                        if (campaignPathInfo.campaignExpiryTime > System.currentTimeMillis()) {
                            schedulePrimaryEvent(campaignPathInfo, eventNode, event, campaignPath)
                        }
                    }
                }
            }
        }
        return campaignsToTrigger
    }

    private fun schedulePrimaryEvent(
        campaignPathInfo: CampaignPathInfo,
        eventNode: Event,
        event: EnrichedEvent,
        campaignPath: Set<EventNode>
    ) {
        sdkInstance.logger.log { "$TAG schedulePrimaryEvent() : Scheduling secondary path" }
        val repo = CampaignStorage.dao(context, sdkInstance)
        val taskRouter = TaskRouter(sdkInstance)

        // The primary event time and the matched event are set here and saved at the end, even
        // when no secondary node is found.
        campaignPathInfo.primaryEventTime = System.currentTimeMillis()
        //save node matched
        campaignPathInfo.lastPerformedPrimaryEvent = eventNode

        // Reset flags in the campaign path for the provided event
        taskRouter.resetEventFlags(campaignPath, event)

        // Find the next secondary node to execute
        taskRouter.findNextSecondaryNode(campaignPath)?.let {
            sdkInstance.logger.log { "$TAG schedulePrimaryEvent() : Checking for job as it is primary condition template" }

            // An existing job id is reused so scheduling again replaces the pending job with that
            // id instead of adding a second one. A new id is drawn only when the path holds none
            // (-1).
            var jobId = campaignPathInfo.jobId
            if (jobId == -1) {
                jobId = performScheduledJob(repo)
            }
            sdkInstance.logger.log { "$TAG schedulePrimaryEvent() : Setting job for delete path, jobId: $jobId" }

            scheduleJob(
                jobId,
                campaignPathInfo.campaignId,
                campaignPathInfo.delayForSecondaryCondition
            )
            campaignPathInfo.jobId = jobId
        }

        repo.updateCampaignPath(campaignPathInfo)
        sdkInstance.logger.log { "$TAG triggerCampaignsForEvent() : Updated" }
    }

    /**
     * Returns the next job id after the last scheduled one and stores it.
     * Job ids start at 95000 and wrap around after 115000.
     */
    private fun performScheduledJob(repo: CampaignPathRepository): Int {
        val lastJobId = repo.getLastScheduledJobId()
        sdkInstance.logger.log { "$TAG performScheduledJob() : Generating new job id" }
        // Job ids run from 95000 to 115000 inclusive. With no stored id (-1) or the last id at
        // 115000 the next is 95000; otherwise it is the last plus one, so 95010 gives 95011. The
        // new id is stored before it is returned, so the next call continues from it.
        val jobId = if (lastJobId != -1 && lastJobId != 115000) {
            lastJobId + 1
        } else {
            95000
        }
        sdkInstance.logger.log { "$TAG performScheduledJob() : New job id: $jobId" }
        CampaignStorage.dao(context, sdkInstance).storeLastScheduledJobId(jobId)
        return jobId
    }

    private fun scheduleJob(jobId: Int, campaignId: String, delay: Long) {
        sdkInstance.logger.log { "$TAG scheduleJob() : jobId: $jobId, campaignId: $campaignId, delay: $delay" }
        // -1 marks a path without a job, so nothing is scheduled.
        if (jobId == -1) {
            sdkInstance.logger.log { "$TAG scheduleJob() : Invalid job id, not scheduling." }
            return
        }
        try {
            val builder = JobInfo.Builder(
                jobId,
                ComponentName(context, CampaignEvaluationJob::class.java)
            )
            PermissionUtils.addJobRequirements(context, builder)
            // Setting the deadline and the minimum latency to the same delay pins the run to that
            // delay, for example 60000 ms for both.
            builder.setOverrideDeadline(delay).setMinimumLatency(delay)
            // The job gets only the campaign id and the module name, so it must look the path up
            // again when it runs.
            val bundle = PersistableBundle()
            bundle.putString("campaign_id", campaignId)
            bundle.putString("campaign_module", module.toString())
            builder.setExtras(bundle)
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())
            sdkInstance.logger.log { "$TAG scheduleJob() : Job scheduled for campaignId: $campaignId" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$TAG scheduleJob() : " }
        }
    }

    /**
     * Marks the secondary events of the campaigns waiting for this event and
     * collects the campaigns whose path got completed.
     */
    fun collectCompletedCampaigns(event: EnrichedEvent): LinkedHashMap<String, Event> {
        sdkInstance.logger.log { "$TAG collectCompletedCampaigns() : Started." }
        val campaignsToTrigger = LinkedHashMap<String, Event>()

        val taskRouter = TaskRouter(sdkInstance)
        val campaignsSecondary = campaignRepository.getSecondaryCampaigns(module, event.eventName)

        campaignsSecondary.forEach { id ->
            sdkInstance.logger.log { "$TAG collectCompletedCampaigns() : Checking campaignId = $id" }
            campaignRepository.getCampaignPath(module, id)?.also { campaignPathInfo ->

                val campaignPath = campaignPathInfo.campaignPath
                // Campaigns where this event marked no secondary node are skipped without being
                // evaluated or saved.
                val markedAnyNode = taskRouter.traverseToMarkSecondaryEvent(campaignPath, event)

                if (markedAnyNode) {
                    sdkInstance.logger.log { "$TAG collectCompletedCampaigns() : Secondary node marked, evaluating path." }
                    val isCompleted = evaluateCampaignPath(
                        campaignPathInfo,
                        TriggerPoint.EVENT_PERFORMED
                    )
                    if (isCompleted) {
                        sdkInstance.logger.log { "$TAG collectCompletedCampaigns() : Path completed." }
                        // Trigger the campaign with the primary event that started the path.
                        campaignPathInfo.lastPerformedPrimaryEvent?.let {
                            campaignsToTrigger[id] = it
                        }
                    } else {
                        sdkInstance.logger.log { "$TAG collectCompletedCampaigns() : Path not completed, updating path." }
                        // An incomplete path is saved so the newly marked secondary nodes persist.
                        CampaignStorage.dao(context, sdkInstance)
                            .updateCampaignPath(campaignPathInfo)
                    }
                }

            }
        }
        return campaignsToTrigger
    }

    /**
     * Resets the campaign path : cancels its job and clears its timing and node flags.
     */
    @SuppressLint("InlinedApi")
    private fun resetCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log { "$TAG resetCampaignPath() : " }
        // cancel the job, reset primaryEventTime, jobId
        // and all nodeMatched flags of each node in campaign path

        PermissionUtils.cancelJob(sdkInstance, context, campaignPathInfo.jobId)
        campaignPathInfo.primaryEventTime = -1L
        campaignPathInfo.jobId = -1
        TaskRouter(sdkInstance).resetAllFlags(campaignPathInfo.campaignPath)
        CampaignStorage.dao(context, sdkInstance).updateCampaignPath(campaignPathInfo)

        sdkInstance.logger.log { "$TAG resetCampaignPath() : Deleting current job" }
    }

}
