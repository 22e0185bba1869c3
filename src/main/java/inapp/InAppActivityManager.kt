package inapp

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.campaign.CampaignPayload
import app.campaign.StandardCampaignPayload
import app.core.SdkInstance
import app.exceptions.NoCurrentActivityException
import app.executor.ExecutorProvider
import app.jobs.InAppJobRunnable
import app.lifecycle.StateRestoreHandler
import app.logger.Logger
import app.nudge.NudgePosition
import app.sdk.ModuleRegistry
import app.task.Job
import app.utils.InAppUtils
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * Singleton that tracks the current activity and the state of non-intrusive nudges shown on it.
 *
 * Nudge positions are kept per activity in two maps:
 * - **Processing**: positions whose nudges are being prepared
 * - **Visible**: positions whose nudges are shown to the user
 *
 * Shared state is guarded by synchronized maps and locks.
 *
 * Implements [StateRestoreHandler] to restore in-app state through [restoreInAppState].
 *
 * @see InAppCacheProvider
 * @see ScreenDataHolder
 */
internal object InAppActivityManager : StateRestoreHandler {

    /**
     * The trailing space separates the tag from the method name, so "${TAG}foo()" logs as
     * "InApp_..._InAppActivityManager foo()".
     */
    private const val TAG = "InApp_8.6.0_InAppActivityManager "

    /**
     * Displays a nudge view in the current activity.
     *
     * If the nudge is of type "NON_INTRUSIVE", it marks the nudge position as visible and records the
     * campaign id for the current activity in the instance cache.
     * For other nudge types, it sets the [suppressInApp] flag to true.
     *
     * Synchronized with [nudgeLock] for thread-safe access.
     *
     * @param root The FrameLayout where the nudge view will be attached
     * @param view The RelativeLayout containing the nudge UI
     * @param payload The campaign payload containing nudge configuration
     * @param sdkInstance The SDK instance
     * @param activityName The name of the current activity
     * @return True if the nudge was successfully displayed, false if an exception occurred
     */
    @JvmStatic
    fun showNonIntrusiveNudgeView(
        root: FrameLayout,
        view: RelativeLayout,
        payload: CampaignPayload,
        sdkInstance: SdkInstance,
        activityName: String
    ): Boolean {
        // Holding nudgeLock makes adding the view and updating the visible state one step, so two
        // concurrent calls cannot interleave between them.
        synchronized(nudgeLock) {
            return try {
                Logger.print { "${TAG}showNonIntrusiveNudgeView() : Will try to show nudge to: ${payload.campaignId}" }
                // This runs on the root's focused child before the nudge view is added, so it sees
                // the focus as it was before the nudge.
                InAppUtils.handleFocusedChild(sdkInstance, root.focusedChild)
                root.addView(view)
                // Only non-intrusive nudges are tracked by position and campaign id; any other
                // delivery type sets the suppression flag instead.
                if (payload.deliveryType == "NON_INTRUSIVE") {
                    // A payload that is not a StandardCampaignPayload throws here, and the catch
                    // below turns that into a false result.
                    markNudgeVisible(
                        (payload as StandardCampaignPayload).campaignPosition,
                        activityName
                    )
                    // Visible campaign ids are kept per SDK instance, while visible positions are
                    // shared across all instances.
                    val inAppGlobalCache = InAppCacheProvider.getCacheForInstance(sdkInstance)
                    val campaignId = payload.campaignId
                    // This throws when no live activity is held, which also ends in the catch and
                    // returns false.
                    val currentActivityNameOrThrow = getCurrentActivityNameOrThrow()
                    val visibleNudgeCampaigns = inAppGlobalCache.visibleNudgeCampaigns
                    if (visibleNudgeCampaigns.containsKey(currentActivityNameOrThrow)) {
                        visibleNudgeCampaigns[currentActivityNameOrThrow]?.add(campaignId)
                    } else {
                        visibleNudgeCampaigns[currentActivityNameOrThrow] = mutableSetOf(campaignId)
                    }
                } else {
                    // Once set, suppression stays on until setSuppressInApp(false) is called.
                    setSuppressInApp(true)
                }

                // True means the view was added and the state was updated without any throw.
                true
            } catch (t: Throwable) {
                Logger.print(1) { "${TAG}showNonIntrusiveNudgeView() : Failed with exception" }
                false
            }
        }
    }

    /**
     * Marks a nudge position as currently being processed.
     *
     * Adds the nudge position to the [processingNudgePositions] set for the given activity.
     *
     * @param position The position of the nudge being processed
     * @param activityName The name of the activity
     */
    fun markNudgeProcessing(position: NudgePosition, activityName: String) {
        // Positions are tracked per activity class name, so every instance of the same activity
        // class shares one set.
        Logger.print { "${TAG}markNudgeProcessing() : adding $position in progress for $activityName" }
        // The set is created on first use; adding a position that is already present leaves the
        // set unchanged.
        synchronized(processingNudgePositions) {
            if (processingNudgePositions.containsKey(activityName)) {
                processingNudgePositions[activityName]?.add(position)
            } else {
                processingNudgePositions[activityName] = mutableSetOf(position)
            }
        }
    }

    /**
     * Clears all nudge state for a specific activity.
     *
     * Removes the activity from [processingNudgePositions] and [visibleNudgePositions]
     * and from the visible nudge campaigns of every cache in [InAppCacheProvider].
     *
     * @param activityName The name of the activity to clear
     */
    fun clearActivityNudges(activityName: String) {
        // Both maps are dropped for this activity, so a later visit starts with no processing or
        // visible positions.
        Logger.print { "${TAG}clearActivityNudges() : $activityName" }
        if (processingNudgePositions.containsKey(activityName)) {
            processingNudgePositions.remove(activityName)
        }

        if (visibleNudgePositions.containsKey(activityName)) {
            visibleNudgePositions.remove(activityName)
        }

        // Campaign ids are removed from every instance's cache, matching the shared position maps.
        InAppCacheProvider.caches.forEach { (_, inAppGlobalCache) ->
            inAppGlobalCache.visibleNudgeCampaigns.remove(activityName)
        }
    }

    /**
     * Gets the current activity reference.
     *
     * @return The current Activity instance, or null if not available
     */
    fun getCurrentActivity(): Activity? {
        // Returns null both before any activity is set and after the weakly held activity has been
        // collected.
        return currentActivityReference?.get()
    }

    /**
     * Gets the current activity reference or throws an exception.
     *
     * @return The current Activity instance
     * @throws NoCurrentActivityException If the current activity is null
     */
    @Throws(NoCurrentActivityException::class)
    fun getCurrentActivityOrThrow(): Activity {
        // Unlike getCurrentActivity, this never returns null.
        return currentActivityReference?.get() ?: throw NoCurrentActivityException("Current Activity is Null")
    }

    /**
     * Gets the name of the current activity.
     *
     * @return The qualified class name of the current activity, or null if not available
     */
    fun getCurrentActivityName(): String? {
        return getCurrentActivity()?.let {
            // This is the JVM class name, so nested classes include '$'; all keys in the maps use
            // this form.
            val currentActivityName = it::class.java.name
            Logger.print { "${TAG}getCurrentActivityName() : $currentActivityName" }
            // Returning here leaves getCurrentActivityName directly with the name; null is
            // returned only when there is no activity.
            return currentActivityName
        }
    }

    /**
     * Gets the name of the current activity or throws an exception.
     *
     * @return The qualified class name of the current activity
     * @throws IllegalStateException If the current activity name is null
     */
    fun getCurrentActivityNameOrThrow(): String {
        return getCurrentActivityName() ?: throw IllegalStateException("Current activity name is null")
    }

    /**
     * Checks if there are enough visible nudges for an activity.
     *
     * Returns true if 3 or more nudges are currently visible for the activity.
     *
     * @param currentActivityName The name of the activity
     * @return True if 3 or more nudges are visible
     */
    fun hasEnoughVisibleNudges(currentActivityName: String): Boolean {
        // Three positions count as enough. An activity with no entry, or with two positions,
        // yields false.
        return visibleNudgePositions[currentActivityName]?.also {
            Logger.print { "${TAG}hasEnoughVisibleNudges() : $it" }
        }?.size?.let { it >= 3 } ?: false
    }

    /**
     * Checks if a nudge at a given position is currently visible.
     *
     * @param position The position to check
     * @param activityName The name of the activity
     * @return True if the nudge is visible
     */
    fun isNudgeVisible(position: NudgePosition, activityName: String): Boolean {
        // An activity with no entry reads as not visible.
        return (visibleNudgePositions[activityName]?.contains(position) ?: false).also {
            Logger.print { "${TAG}isNudgeVisible() : nudgeAtPosition: $position ,isVisible= $it ,activityName= $activityName" }
        }
    }

    /**
     * Called when an activity lifecycle event occurs (resume/pause).
     *
     * Updates the current activity reference and resets the screen data if the activity has changed.
     * When not paused, runs the foreground work on the shared executor. For every SDK instance,
     * pending in-app campaigns are processed on its task handler.
     *
     * @param activity The current activity
     * @param isPaused True if the activity is being paused, false if resuming
     */
    fun onActivityChanged(activity: Activity, isPaused: Boolean) {
        Logger.print { "${TAG}onActivityChanged() : activityName: $activity ,isPaused: $isPaused" }
        Logger.print { "${TAG}onActivityChanged() : updating current activity reference" }

        // The comparison runs before the reference is replaced. A new activity of the same class
        // keeps its screen data, while a null current activity always causes a reset.
        if (getCurrentActivityName() != activity::class.java.name) {
            Logger.print { "${TAG}onActivityChanged() : Activity name different, resetting in-app data" }
            resetScreenData()
        }

        // A weak reference lets the activity be collected even while it is still referenced here.
        currentActivityReference = WeakReference(activity)

        // Foreground work is started only on resume and runs off the calling thread.
        if (!isPaused) {
            ExecutorProvider.getExecutor().execute {
                SdkActivityCoordinator.getForegroundTrackerOrThrow(activity)
            }
        }

        // Pending campaigns are queued for every registered instance on both pause and resume.
        ModuleRegistry.instances
            .forEach { (_, sdkInstance) ->
                val inAppController = InAppCacheProvider.getControllerForInstance(sdkInstance)
                inAppController.sdkInstance.taskHandler.executeRunnable {
                    inAppController.processPendingCampaignsIfAny()
                }
            }
    }

    /**
     * Removes a nudge from the processing set for an activity.
     *
     * @param position The position of the nudge to remove
     * @param currentActivityName The name of the activity
     */
    fun removeProcessingNudge(position: NudgePosition, currentActivityName: String) {
        Logger.print { "${TAG}removeProcessingNudge() : removing $position in progress for $currentActivityName" }
        // A missing activity entry or an absent position makes this a no-op.
        processingNudgePositions.get(currentActivityName)?.remove(position)
    }

    /**
     * Resets the screen data of every cache in [InAppCacheProvider].
     *
     * Runs under [screenDataLock]; failures are logged.
     */
    internal fun resetScreenData() {
        try {
            // screenDataLock keeps resets from interleaving across threads.
            synchronized(screenDataLock) {
                Logger.print { "${TAG}resetScreenData() : resetting screen context and timestamps in the screenDataHolder" }
                InAppCacheProvider.caches.forEach { (_, inAppGlobalCache) ->
                    inAppGlobalCache.screenData =
                        ScreenData(null, -1, 0)
                }
            }
        } catch (error: Throwable) {
            Logger.print(1, error) { "${TAG}resetScreenData() :" }
        }
    }

    /**
     * Sets the flag to suppress in-app message display.
     *
     * Thread-safe operation using [stateLock].
     *
     * @param isSuppress True to suppress in-apps, false to allow
     */
    internal fun setSuppressInApp(isSuppress: Boolean) {
        Logger.print { "${TAG}setSuppressInApp() : isSuppress = $isSuppress" }
        // Only the write is guarded here; readers must take stateLock to see a consistent value.
        synchronized(stateLock) { suppressInApp = isSuppress }
    }

    /**
     * Marks a nudge position as visible for an activity.
     *
     * Moves the nudge from processing to visible state.
     *
     * @param nudgePosition The position of the visible nudge
     * @param activityName The name of the activity
     */
    private fun markNudgeVisible(nudgePosition: NudgePosition, activityName: String) {
        Logger.print { "${TAG}markNudgeVisible() : adding $nudgePosition as visible for $activityName" }
        // The position leaves the processing set before it enters the visible set; a missing
        // processing entry is ignored.
        processingNudgePositions[activityName]?.remove(nudgePosition)
        if (visibleNudgePositions.containsKey(activityName)) {
            visibleNudgePositions[activityName]?.add(nudgePosition)
        } else {
            visibleNudgePositions[activityName] = mutableSetOf(nudgePosition)
        }
    }

    /**
     * Restores in-app state for all in-app controllers.
     *
     * This operation:
     * - Resets the current screen data and the screen data of all caches
     * - Resets each controller and its cache state
     * - Shuts down each controller's executor
     * - Schedules the test in-app event sync and in-app stats upload tasks when the SDK instance is found
     *
     * @param context The application context
     */
    override fun restoreInAppState(context: Context) {
        Logger.print { "${TAG}restoreInAppState() : will restore inApp state after restarting" }
        // The holder's object is changed in place rather than replaced.
        ScreenDataHolder.getInstance().screenData.apply {
            activityName = null
            activityOrientation = -1
        } //reset the current screen data
        resetScreenData()
        // Each controller runs in its own try, so a failure in one does not stop the others from
        // being restored.
        InAppCacheProvider.controllers.forEach { (_, inAppController) ->
            val sdkInstance = inAppController.sdkInstance
            try {
                sdkInstance.logger.print {
                    "TriggeredInAppHandler onRestore() : will restore state"
                }

                // Controller and cache state are reset before the executor is shut down and the
                // jobs are rescheduled.
                inAppController.resetState()

                InAppCacheProvider.getCacheForInstance(sdkInstance)
                    .apply {
                        isInAppActive = false
                        eventCache.clear()
                    }

                val executorService = inAppController.executorService
                // shutdown lets queued tasks finish but rejects new ones; a null executor is
                // skipped.
                executorService?.shutdown()
                InAppUtils.restoreState(context, sdkInstance)

                // When this lookup fails, only the job scheduling is skipped; the resets above
                // have already been applied. return@forEach moves on to the next controller.
                if (ModuleRegistry.getSdkInstance("APP_ID_PLACEHOLDER") == null) {
                    sdkInstance.logger.print {
                        "TriggeredInAppHandler onRestore() : instance not found, not scheduling tasks"
                    }

                    return@forEach
                }
                val taskDetails = sdkInstance.taskHandler

                // The test event sync job is queued before the stats upload job.
                taskDetails.execute(
                    Job(
                        "TEST_IN_APP_EVENT_SYNC_TASK",
                        false,
                        InAppJobRunnable(sdkInstance, context, 1)
                    )
                )

                taskDetails.execute(
                    Job(
                        "INAPP_UPLOAD_STATS_TASK",
                        true,
                        InAppJobRunnable(
                            sdkInstance,
                            context, 3
                        )
                    )
                )
            } catch (t: Throwable) {
                sdkInstance.logger.print(1, t) {
                    "TriggeredInAppHandler onRestore() :"
                }
            }
        }
    }

    /**
     * Weak reference to the current activity to avoid memory leaks.
     */
    private var currentActivityReference: WeakReference<Activity>? = null

    /**
     * Flag indicating whether in-apps are suppressed from being displayed.
     */
    private var suppressInApp: Boolean = false

    /** Lock guarding [suppressInApp]. */
    private val stateLock = Any()

    /** Lock for showing nudge views. */
    private val nudgeLock = Any()

    /** Lock for synchronizing access to screen data operations. */
    private val screenDataLock = Any()

    val trackedNudgeIds = HashSet<Any>()

    /**
     * Map of activity names to nudge positions currently being processed.
     *
     * Synchronized map for thread-safe access.
     */
    private val processingNudgePositions =
        Collections.synchronizedMap(HashMap<String, MutableSet<NudgePosition>>())

    /**
     * Map of activity names to nudge positions currently visible.
     *
     * Synchronized map for thread-safe access.
     */
    private val visibleNudgePositions =
        Collections.synchronizedMap(HashMap<String, MutableSet<NudgePosition>>())

    /** Lock object. */
    val lock = Any()
}
