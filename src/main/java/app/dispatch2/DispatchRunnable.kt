/*
 * Runs one of many unrelated deferred actions chosen by an integer opcode, so a single Runnable
 * type can be posted to executors, handlers or main-thread queues for camera surfaces, media
 * playback, push notifications, in-app widgets, lifecycle setup and audio capture. Each instance
 * carries an untyped target and argument that run() casts to whatever its opcode branch expects,
 * so a mismatched pairing fails with ClassCastException when the task runs, not when it is built.
 * The three constructor values are the only state an instance holds; all shared state lives in the
 * target objects, and several branches lock on them.
 */
package app.dispatch2

import android.app.NotificationManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.Surface
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.camera.core.impl.A0_2
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.k0_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.z0_2
import androidx.constraintlayout.motion.widget.E_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import app.action.NotificationUtils
import app.audio.AudioCapture
import app.audio.AudioCaptureException
import app.audio.AudioState
import app.audio.AudioTask
import app.cache.PushActionLog
import app.cache.PushHelper
import app.cache.PushHelperLog
import app.cache.PushTemplateLog
import app.callback.ConsumerCallback
import app.campaign.CampaignMeta
import app.channel.SurfaceReleaseListener
import app.concurrent.FutureCompleter
import app.config.InitLogMessage
import app.config.SdkConfig
import app.core3.InAppConfigMapper
import app.core3.Logger2
import app.core3.TimerHelper
import app.coreutils.ProgressLog
import app.coreutils.SdkInitializer
import app.coreutils.ThreadUtils
import app.data.JsonUtils
import app.decoder.DecoderEvent
import app.encoder.AudioBufferProvider
import app.engine.LiveDataHolder
import app.engine.TaskRouter
import app.evaluation.TriggerLogMessage
import app.events.PlaybackEvent
import app.executor.TaskExecutor
import app.format.TrackFormat
import app.format.VideoDimensions
import app.function.ValueConsumer
import app.lifecycle.LifecycleLogMessage
import app.lifecycle.LifecycleManager
import app.lifecycle.LifecycleManagerProvider
import app.lifecycle.LifecycleTask
import app.logext.LogDefaults
import app.logging.SdkLogger
import app.media.MediaPeriodKey
import app.meta.AppMetaProvider
import app.model.EnrichedEvent
import app.model.SdkInstance
import app.observer.ActivityCallbacks
import app.observer.ProcessLifecycleObserver
import app.opengl.GlUtils
import app.partner.IntegrationPartner
import app.payload.EventPayload
import app.platform.BuildInfo
import app.player.DecoderReuseInfo
import app.player.DecoderStats
import app.player.PlayerComponentListener
import app.player.VideoSizeEvent
import app.processing.GlSurfaceProcessor
import app.registry.InAppModuleManager
import app.resources.AnimRes
import app.store.DataContainer
import app.support.AttributeEnricher
import app.task.StreamRequest
import app.task.SurfaceOutputEvent
import app.template.DataTrackingHandler
import app.templatelog.TemplateLogLambda
import app.templatemeta.TemplateMeta
import trigger.evaluator.CampaignEvaluator
import app.trigger.EvaluatorLog
import app.trigger.EvaluatorLogMessage
import app.video.Event
import app.video.InAppController
import app.video.RecordEvent
import app.video.RecordingSession
import app.video.VideoOutputHolder
import app.video.VideoRecorder
import app.video.VideoSourceState
import app.widget.InAppWidgetController
import app.widget.VideoControllerWidget
import app.widget.WidgetLogMessage
import com.lendingplate.lendingplate
import kotlin.text.StringsKt
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * opcode picks the branch in run(), and target and argument are cast per branch, so callers must
 * pair them as that branch expects. Any opcode not matched by 0 to 28 falls to the final branch
 * that stamps view tags.
 */
class DispatchRunnable(val opcode: Int, val target: Any?, val argument: Any?) : Runnable {

    /**
     * Builds opcode 2 with output as target and processor as argument, the reverse of the
     * parameter order, which is what branch 2's casts require.
     */
    constructor(processor: GlSurfaceProcessor, output: SurfaceOutput) : this(2, output, processor)

    /**
     * Builds opcode 4 from router and format; reuseInfo is accepted but not stored, so branch 4
     * never sees it.
     */
    constructor(router: TaskRouter, format: TrackFormat, reuseInfo: DecoderReuseInfo) : this(4, router, format)

    /**
     * Evaluates one enriched event against trigger campaigns while holding the evaluator's lock,
     * so events for the same evaluator are evaluated one at a time. Campaigns triggered by the
     * event and campaigns completed by its payload are merged into one map of String keys to Long
     * values and saved together. With no active campaigns the event goes to the repository's cache
     * call instead. Any throwable is logged and swallowed, so the thread running this task never
     * sees an evaluation failure.
     */
    private fun processEvent() {
        val campaignEvaluator = target as CampaignEvaluator
        val event = argument as EnrichedEvent
        synchronized(campaignEvaluator.lock) {
            try {
                SdkLogger.log((campaignEvaluator.sdkInstance).logger, 0, null, null, EvaluatorLogMessage(campaignEvaluator, event, 1), 7)
                // The payload is only built when the repository reports active campaigns;
                // otherwise the else branch hands over the raw event unchanged.
                if (campaignEvaluator.triggerRepository.hasActiveCampaigns(campaignEvaluator.moduleContext)) {
                    val eventName = event.name
                    val attributes = JsonUtils.toJson(event.attributes)
                    val appContext = campaignEvaluator.context
                    // Attributes are turned into JSON and enriched with app and device metadata
                    // taken from the evaluator's context before any matching runs.
                    val eventPayload = EventPayload(eventName, AttributeEnricher.withDeviceAndAppInfo(attributes, AppMetaProvider.getAppMeta(appContext), AppMetaProvider.getDeviceMeta(appContext)))
                    SdkLogger.log((campaignEvaluator.sdkInstance).logger, 0, null, null, TriggerLogMessage(2, campaignEvaluator, eventPayload), 7)
                    // LinkedHashMap keeps insertion order, so event-triggered entries come first;
                    // a key returned by both calls keeps its first position but takes the value
                    // from the second putAll.
                    val triggeredCampaigns = LinkedHashMap<String, Long>()
                    triggeredCampaigns.putAll(campaignEvaluator.triggerCampaignsForEvent(event, eventPayload))
                    triggeredCampaigns.putAll(campaignEvaluator.collectCompletedCampaigns(eventPayload))
                    // The save is skipped when neither source returned anything, so an empty map
                    // is never written.
                    if (triggeredCampaigns.isNotEmpty()) {
                        SdkLogger.log((campaignEvaluator.sdkInstance).logger, 0, null, null, TriggerLogMessage(3, campaignEvaluator, triggeredCampaigns), 7)
                        campaignEvaluator.triggerRepository.saveTriggeredCampaigns(campaignEvaluator.moduleContext, triggeredCampaigns)
                    }
                } else {
                    SdkLogger.log((campaignEvaluator.sdkInstance).logger, 0, null, null, EvaluatorLog(campaignEvaluator, 13), 7)
                    campaignEvaluator.triggerRepository.cacheEvent(campaignEvaluator.moduleContext, event)
                }
                SdkLogger.log((campaignEvaluator.sdkInstance).logger, 0, null, null, EvaluatorLogMessage(campaignEvaluator, event, 2), 7)
            } catch (e3: Throwable) {
                SdkLogger.log((campaignEvaluator.sdkInstance).logger, 1, e3, null, EvaluatorLog(campaignEvaluator, 14), 4)
            }
        }
    }

    /**
     * If surfaceRequest.e.get() returns normally, the termination call runs with values from the
     * static n and m fields and the method returns. If the get throws, the stack trace string
     * passed as argument is logged and an IllegalArgumentException wrapping the original exception
     * is thrown out of run() to whatever executes this task.
     */
    private fun checkSurfaceTermination() {
        val surfaceRequest = target as DeferrableSurface
        val stackTraceMessage = argument as String
        try {
            surfaceRequest.e.get()
            surfaceRequest.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
            return
        } catch (e3: Exception) {
            Logger2.error("DeferrableSurface", "Unexpected surface termination for " + surfaceRequest + "\nStack Trace:\n" + stackTraceMessage)
            // closed and useCount are read while holding the object in surfaceRequest.a, so the
            // pair in the message is taken under one lock.
            synchronized(surfaceRequest.a) {
                val closed = surfaceRequest.c
                val useCount = surfaceRequest.b
                // For example this yields "DeferrableSurface X [closed: true, use_count: 0]
                // terminated with unexpected exception." with X being the surface's toString.
                val formatted = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", *arrayOf<Any?>(surfaceRequest, closed, useCount))
                throw IllegalArgumentException(formatted, e3)
            }
        }
    }

    /**
     * Dispatches on opcode; no result is returned to the poster, and the early returns inside
     * branches 6, 9 and 28 only end this run. idx and matched are declared here but used only by
     * the progress-update path of branch 6.
     */
    override fun run() {
        var idx: Int
        var matched: StatusBarNotification?
        when (this.opcode) {
            // The consumer is read from the AtomicReference when the task runs, not when it was
            // posted, so a consumer swapped in meanwhile is the one that receives the event.
            0 -> {
                val output = target as SurfaceOutput
                val ref = argument as AtomicReference<*>
                val consumer = ref.get() as ValueConsumer
                consumer.accept(SurfaceOutputEvent(output))
            }
            // Creates a SurfaceTexture for a stream request on the GL thread. The renderer's
            // initialized flag and GL thread are checked before the texture is created, and the
            // request's isPrimary flag picks the primary or secondary texture id. The surface is
            // handed to the request with a release listener bound to this processor, texture and
            // surface, using the processor's GL executor.
            1 -> {
                val state = target as GlSurfaceProcessor
                state.activeRequestCount += 1
                val preview = argument as StreamRequest
                val surfaceConfig = state.renderer
                GlUtils.checkInitialized(surfaceConfig.initialized, true)
                GlUtils.checkGlThread(surfaceConfig.glThread)
                val isOnScreen = preview.isPrimary
                val textureId = if (isOnScreen) surfaceConfig.primaryTextureId else surfaceConfig.secondaryTextureId
                val texture = SurfaceTexture(textureId)
                val size = preview.resolution
                // The texture's buffer follows the requested resolution, e.g. a 1920x1080 request
                // gives a 1920x1080 default buffer.
                texture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(texture)
                val terminationListener = SurfaceReleaseListener(state, texture, surface)
                preview.provideSurface(surface, state.glExecutor, terminationListener)
                // Only the secondary texture gets a frame-available listener, delivered on the
                // processor's GL handler; the primary texture is only stored.
                if (isOnScreen) {
                    state.primaryTexture = texture
                } else {
                    state.secondaryTexture = texture
                    texture.setOnFrameAvailableListener(state, state.glHandler)
                }
            }
            // Requests the output's Surface on the GL executor with a callback carrying this
            // processor and output, registers the returned object with the renderer, and records
            // it in outputSurfaces keyed by output, so a repeat for the same output replaces the
            // earlier entry.
            2 -> {
                val callback = argument as GlSurfaceProcessor
                val handler = callback.glExecutor
                val output = target as SurfaceOutput
                val completer = output.getSurface(handler, ConsumerCallback(2, callback, output))
                callback.renderer.registerOutputSurface(completer)
                callback.outputSurfaces[output] = completer
            }
            // Stores the new dimensions on the player before sending the size event, so a listener
            // that reads player.videoSize while handling the event sees the new value.
            3 -> {
                val router = target as TaskRouter
                val sdkInt = BuildInfo.sdkInt
                val name = ((router.delegate) as PlayerComponentListener).player
                val callback = argument as VideoDimensions
                name.videoSize = callback
                val message = VideoSizeEvent(callback)
                name.listeners.sendEvent(25, message)
            }
            // Records the new format on the player first, then reports an analytics event stamped
            // with the analytics' current event time.
            4 -> {
                val router = target as TaskRouter
                val sdkInt = BuildInfo.sdkInt
                val resultCallback = router.delegate as PlayerComponentListener
                val name = argument as TrackFormat
                val client = resultCallback.player
                client.videoFormat = name
                val connection = client.analytics
                connection.sendEvent(connection.currentEventTime(), 1017, PlaybackEvent(25))
            }
            // Reports decoder stats against the event time of the period queue's reading period,
            // and clears the player's video format only after the event is sent, so listeners of
            // that event can still read the old format.
            5 -> {
                val router = target as TaskRouter
                val name = argument as DecoderStats
                synchronized(name) {
                }
                val resultCallback = router.delegate as PlayerComponentListener
                val sdkInt = BuildInfo.sdkInt
                val client = resultCallback.player
                val connection = client.analytics
                val message = connection.eventTimeFor(connection.periodQueue.readingPeriod as MediaPeriodKey)
                connection.sendEvent(message, 1020, DecoderEvent(16, message, name))
                client.videoFormat = null
            }
            // Handles two push actions from the handler. A timer expiry re-displays the
            // notification with fresh template metadata, and a progress update rebuilds it only if
            // a notification with the same tag is still active. Any other action string does
            // nothing beyond the first log, and a missing displayName or payload ends the run
            // through return.
            6 -> {
                val sdkInstance = target as SdkInstance
                val handler = argument as DataTrackingHandler
                SdkLogger.log(sdkInstance.logger, 0, null, null, PushActionLog(23, handler), 7)
                val action = handler.action as String
                if (action != "action_progress_update") {
                    if (action == "action_timer_on_expiry") {
                        val context = handler.context as Context
                        val extras = handler.extras as Bundle
                        SdkLogger.log(sdkInstance.logger, 0, null, null, TemplateLogLambda(15, handler), 7)
                        // A missing displayName returns from run() before the timer is processed
                        // or anything is displayed.
                        val timerId = extras.getString("displayName") ?: return
                        val payload = DataTrackingHandler.fetchPayload(sdkInstance, context, extras.getString("gcm_campaign_id")) ?: return
                        TimerHelper.processTimer(context, extras, sdkInstance)
                        val carrier = NotificationUtils.getNotificationTag(payload)
                        SdkLogger.log(sdkInstance.logger, 0, null, null, PushTemplateLog(1, handler, carrier, timerId), 7)
                        if (!StringsKt.D(carrier)) {
                            SdkLogger.log(sdkInstance.logger, 0, null, null, TemplateLogLambda.reNotifyMessage, 7)
                            // Only on API level 24 exactly is the existing notification with this
                            // tag cancelled first; every other level goes straight to display.
                            if (Build.VERSION.SDK_INT == 24) {
                                NotificationUtils.cancelNotification(context, carrier)
                            }
                            // The template meta is built from the timer id with its two other
                            // fields set to -1 and stored in the payload as a string before
                            // display.
                            payload.putString("moe_template_meta", io.sentry.config.a_2.a(TemplateMeta(timerId, -1, -1)))
                            // lazily created shared instance
                            val repo = PushHelper.instance ?: synchronized(PushHelper::class.java) {
                                // The instance is read again under the class lock, so two threads
                                // racing past the first null check end up sharing one PushHelper.
                                val created = PushHelper.instance ?: PushHelper()
                                PushHelper.instance = created
                                created
                            }
                            SdkLogger.log(sdkInstance.logger, 0, null, null, PushHelperLog(25, repo), 7)
                            NotificationUtils.displayNotification(context, sdkInstance, payload, false)
                        }
                    }
                } else {
                    // Progress-update path: the payload is fetched by campaign id, but here the
                    // tag is read from the extras bundle, whereas the expiry path reads it from
                    // the fetched payload.
                    val context = handler.context as Context
                    val extras = handler.extras as Bundle
                    SdkLogger.log(sdkInstance.logger, 0, null, null, TemplateLogLambda(14, handler), 7)
                    val payload = DataTrackingHandler.fetchPayload(sdkInstance, context, extras.getString("gcm_campaign_id")) ?: return
                    val carrier = NotificationUtils.getNotificationTag(extras)
                    SdkLogger.log(sdkInstance.logger, 0, null, null, ProgressLog(handler, carrier, 17), 7)
                    if (!StringsKt.D(carrier)) {
                        // Scans active notifications for the first one whose tag equals this tag;
                        // a notification with a null tag just fails the comparison.
                        val raw = context.getSystemService("notification")
                        val nm = raw as NotificationManager
                        matched = null
                        val activeNotifications = nm.getActiveNotifications()
                        idx = 0
                        while (idx < activeNotifications.size) {
                            val candidateRef = activeNotifications[idx]
                            if (candidateRef.tag == carrier) {
                                matched = candidateRef
                                break
                            }
                            idx += 1
                        }
                        // A live match means the payload is re-processed through PushHelper with
                        // the re-notify flag set; with no match, only the timer processing runs.
                        if (matched != null) {
                            payload.putBoolean("moe_re_notify", true)
                            // lazily created shared instance
                            val latestRepo = PushHelper.instance ?: synchronized(PushHelper::class.java) {
                                val created = PushHelper.instance ?: PushHelper()
                                PushHelper.instance = created
                                created
                            }
                            latestRepo.handlePushPayload(context, payload)
                        } else {
                            SdkLogger.log(sdkInstance.logger, 0, null, null, ProgressLog(handler, carrier, 18), 7)
                            TimerHelper.processTimer(context, extras, sdkInstance)
                        }
                    }
                }
            }
            // Swaps in a new SurfaceTexture for the spherical view. A Surface is wrapped around
            // it, both are stored in fields g and h, every listener's player is pointed at the new
            // surface, and only then are the old texture and surface released, so no player is
            // still bound to them when they are released. On the first swap both old values are
            // null and the ?. calls skip the release.
            7 -> {
                val view = target as SphericalGLSurfaceView
                val previousTexture = view.g
                val previousSurface = view.h
                val newTexture = argument as SurfaceTexture
                val newSurface = Surface(newTexture)
                view.g = newTexture
                view.h = newSurface
                @Suppress("UNCHECKED_CAST")
                val listeners = view.a as CopyOnWriteArrayList<PlayerComponentListener>
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during this loop do not disturb it.
                for (listener in listeners) {
                    listener.player.setVideoSurface(newSurface)
                }
                previousTexture?.release()
                previousSurface?.release()
            }
            // Passes the string map to the container's tracker on whichever thread runs this task.
            8 -> {
                val container = target as DataContainer
                @Suppress("UNCHECKED_CAST")
                val payload = argument as HashMap<String, String>
                container.tracker.onDataReceived(payload)
            }
            // Does nothing when the SDK config names the integration partner compared here.
            // Otherwise it registers activity lifecycle callbacks once per manager under the
            // manager's own lock. Then, under the LifecycleManager class lock, it creates the
            // process lifecycle observer once and registers it on the main thread, posting the
            // registration there when called from another thread.
            9 -> {
                val batchUpload = target as io.sentry.clientreport.d_2
                val sdkInstance = argument as SdkInstance
                if ((batchUpload.b as SdkConfig).integrationPartner != IntegrationPartner.SEGMENT) {
                    val batcher = LifecycleManagerProvider.getManager(sdkInstance)
                    val trigger = batchUpload.a as lendingplate
                    synchronized(batcher) {
                        SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(12, batcher), 7)
                        // A non-null activityCallbacks means registration already happened, so
                        // repeated runs only log instead of registering duplicate callbacks.
                        if (batcher.activityCallbacks != null) {
                            SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(13, batcher), 7)
                        } else {
                            SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(14, batcher), 7)
                            val owner = batcher.sdkInstance
                            val tracker = batcher.activityTracker
                            val watcher = ActivityCallbacks(owner, tracker)
                            batcher.activityCallbacks = watcher
                            trigger.registerActivityLifecycleCallbacks(watcher)
                        }
                    }
                    val context = trigger.applicationContext
                    // Locking on the class object serialises observer setup across all manager
                    // instances, not only this one.
                    synchronized(LifecycleManager::class.java) {
                        try {
                            SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(15, batcher), 7)
                            if (batcher.processObserver != null) {
                                SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(16, batcher), 7)
                                // This return leaves run() entirely, because the observer has
                                // already been set up.
                                return
                            }
                            val appContext = context.applicationContext
                            val owner = batcher.sdkInstance
                            val applier = ProcessLifecycleObserver(appContext, owner)
                            // The observer is assigned before registration, so a second run
                            // arriving while the main-thread post is still pending sees it
                            // non-null and returns.
                            batcher.processObserver = applier
                            // Registration runs directly only on the main thread; other callers
                            // post a LifecycleTask built with this manager to do it there.
                            if (ThreadUtils.isMainThread()) {
                                batcher.registerProcessObserver()
                            } else {
                                SdkLogger.log(batcher.sdkInstance.logger, 0, null, null, LifecycleLogMessage(17, batcher), 7)
                                ThreadUtils.runOnMainThread(LifecycleTask(batcher, 2))
                            }
                        } catch (e3: Throwable) {
                            SdkLogger.log(batcher.sdkInstance.logger, 1, e3, null, LifecycleLogMessage(18, batcher), 4)
                        }
                    }
                }
            }
            // Logs the init message, and any throwable raised inside the try is logged through the
            // sdkInstance logger instead of leaving run().
            10 -> {
                val sdkInstance = target as SdkInstance
                val initializer = argument as SdkInitializer
                try {
                    LogDefaults.print(0, null, null, InitLogMessage(initializer, 8), 7)
                    if (AppMetaProvider.instances.get("YOUR_APP_ID") != null) {
                        throw ClassCastException()
                    }
                } catch (e3: Throwable) {
                    val digest = InitLogMessage(initializer, 9)
                    SdkLogger.log(sdkInstance.logger, 1, e3, null, digest, 4)
                }
            }
            // Fades out and hides the view unless it is already GONE (8). The animation lasts 300
            // ms with fillAfter false, so once it ends the view's look is set by the GONE
            // visibility, not by the animation's last frame.
            11 -> {
                val container = target as View
                val host = argument as VideoControllerWidget
                if (container.visibility != 8) {
                    val inflatedAnim = AnimationUtils.loadAnimation(host.context, AnimRes.fade_out)
                    inflatedAnim.duration = 300L
                    inflatedAnim.fillAfter = false
                    container.setAnimation(inflatedAnim)
                    container.setVisibility(8)
                }
            }
            // Maps the controller's campaign meta into an in-app config and asks the module's view
            // helper to show it inside the given RelativeLayout; any failure during mapping or
            // display is logged rather than thrown.
            12 -> {
                val payload = target as InAppWidgetController
                val sdkInstance = payload.sdkInstance as SdkInstance
                val container = argument as RelativeLayout
                try {
                    SdkLogger.log(sdkInstance.logger, 1, null, null, WidgetLogMessage(payload, 3), 6)
                    val helperView = InAppModuleManager.getModuleState(sdkInstance).viewHelper
                    val rawMeta = payload.campaignMeta as CampaignMeta
                    val configForInflate = InAppConfigMapper.map(rawMeta, sdkInstance)
                    SdkLogger.log(sdkInstance.logger, 0, null, null, WidgetLogMessage(payload, 4), 7)
                    helperView.showInApp(configForInflate, payload.viewMeta, container)
                } catch (e3: Throwable) {
                    SdkLogger.log(sdkInstance.logger, 1, e3, null, WidgetLogMessage(payload, 5), 4)
                }
            }
            // Records the new video source state and acts only on a real change. Going INACTIVE
            // with no in-progress recording cancels any pending stop retry and resets state; with
            // a recording in progress it marks a pending video stop and finalizes the active
            // recording. Going ACTIVE_NON_STREAMING restarts the encoder only if the non-streaming
            // timeout was cancelled here before it ran.
            13 -> {
                val recorder = target as VideoRecorder
                val previous = recorder.videoSourceState
                val incoming = argument as VideoSourceState
                recorder.videoSourceState = incoming
                if (previous != incoming) {
                    Logger2.debug("Recorder", "Video source has transitioned to state: ".plus(incoming))
                    if (incoming == VideoSourceState.INACTIVE) {
                        if (recorder.inProgressRecording == null) {
                            val sequence = recorder.stopRetryTask
                            if (sequence != null) {
                                // The cancelled flag makes this block run once per retry task; the
                                // scheduled future is cancelled without interrupting an attempt
                                // already running, then dropped.
                                if (!sequence.cancelled) {
                                    sequence.cancelled = true
                                    val pendingJob: Future<*>? = sequence.scheduledFuture as ScheduledFuture<*>?
                                    if (pendingJob != null) {
                                        pendingJob.cancel(false)
                                        sequence.scheduledFuture = null
                                    }
                                }
                                // The retry task reference is cleared whether or not it had
                                // already been cancelled before this run.
                                recorder.stopRetryTask = null
                            }
                            recorder.resetState(false)
                        } else {
                            recorder.pendingVideoStop = true
                            val track = recorder.activeRecording
                            if (track != null) {
                                recorder.finalizeRecording(track, 4, null)
                            }
                        }
                    } else if (incoming == VideoSourceState.ACTIVE_NON_STREAMING) {
                        val pending = recorder.sourceNonStreamingTimeout
                        if (pending != null) {
                            // cancel returns false when the timeout has already run or was
                            // cancelled earlier, and in that case the encoder is not restarted
                            // here.
                            val canceled = pending.cancel(false)
                            if (canceled) {
                                val activation = recorder.videoEncoder
                                if (activation != null) {
                                    VideoRecorder.restartEncoder(activation)
                                }
                            }
                        }
                    }
                } else {
                    Logger2.debug("Recorder", "Video source transitions to the same state: ".plus(incoming))
                }
            }
            // Forwards the wrapped Runnable to the executor, so running this task moves the
            // command onto that executor from whatever thread ran this one.
            14 -> {
                val executor = target as TaskExecutor
                val command = argument as Runnable
                executor.execute(command)
            }
            // Delivers the record event to the session's listener on the thread running this task.
            15 -> {
                val viewModel = target as RecordingSession
                val state = argument as RecordEvent
                viewModel.eventListener.accept(state)
            }
            // The identity check runs the update only if this surface is still the bus's active
            // one, so a callback for a surface replaced in the meantime is dropped.
            16 -> {
                val bus = target as Event
                val active = bus.activeSurface
                val candidate = argument as RecordingSurface
                if (candidate === active) {
                    bus.onSurfaceUpdated()
                }
            }
            // Removes the controller from the ArrayList reached through attributes.b.f, which
            // drops only its first occurrence and does nothing if it is absent, and also calls
            // remove on attributes.e.
            17 -> {
                val coordinator = target as InAppController
                val attributes: z0_2 = argument as A0_2
                @Suppress("UNCHECKED_CAST")
                val activeList = attributes.b.f as ArrayList<InAppController>
                activeList.remove(coordinator)
                attributes.e.remove(coordinator)
            }
            // Passes the new Surface to the video output's surface handler on the thread running
            // this task.
            18 -> {
                val scheduler = (target as VideoOutputHolder).videoOutput
                val incomingSurface = argument as Surface
                scheduler.surfaceHandler.updateSurface(incomingSurface)
            }
            // Every failure is logged, but only an AudioCaptureException is forwarded to the
            // router's callback; other throwables stop at the log.
            19 -> {
                val router = target as TaskRouter
                val failure = argument as Throwable
                Logger2.errorWithCause("Recorder", "Error occurred after audio source started.", failure)
                if (failure is AudioCaptureException) {
                    val authCallback = router.callback as ConsumerCallback
                    authCallback.accept(failure)
                }
            }
            // The buffer provider is replaced only while the capture state's ordinal is 0 or 1.
            // Ordinal 2 throws AssertionError because the source is released, and any higher
            // ordinal is ignored. The identity check skips setting the same provider again.
            20 -> {
                val source = target as AudioCapture
                val modeValue = source.captureState
                val controller = modeValue.ordinal
                if (controller != 0 && controller != 1) {
                    if (controller == 2) {
                        throw AssertionError("AudioSource is released")
                    }
                } else {
                    val attached = source.bufferProvider
                    val nextValue = argument as AudioBufferProvider
                    if (attached !== nextValue) {
                        source.setBufferProvider(nextValue)
                    }
                }
            }
            // Releases the audio source: in ordinal 0 or 1 it detaches the buffer provider, marks
            // the stream released, queues an AudioTask on the worker's executor only if the worker
            // was not already marked, then cleans up and moves to RELEASED. The completer is set
            // to null on every path that does not throw, including when the source was already
            // past those states, so callers waiting on release finish either way; any throwable
            // goes to setException instead.
            21 -> {
                val completer = argument as FutureCompleter
                val source = target as AudioCapture
                try {
                    val modeValue = source.captureState
                    val controller = modeValue.ordinal
                    if (controller == 0 || controller == 1) {
                        source.setBufferProvider(null)
                        val flag = source.stream.released as AtomicBoolean
                        flag.getAndSet(true)
                        val scheduler = source.worker
                        // getAndSet makes this one-shot: a second release sees true and does not
                        // queue another task.
                        val alreadyClosed = scheduler.released.getAndSet(true)
                        if (!alreadyClosed) {
                            val job = AudioTask(scheduler, 3)
                            scheduler.executor.execute(job)
                        }
                        source.cleanup()
                        source.setState(AudioState.RELEASED)
                    }
                    completer.set(null)
                } catch (e3: Throwable) {
                    completer.setException(e3)
                }
            }
            // Copies the source's current amplitude onto the recorder reached through the router's
            // delegate.
            22 -> {
                val source = target as AudioCapture
                val spec = source.amplitude
                val router = argument as TaskRouter
                val owner = router.delegate as VideoRecorder
                owner.audioAmplitude = spec
            }
            23 -> {
                processEvent()
            }
            // Reads holder.a.b and passes it to the callback's a method. ExecutionException and
            // InterruptedException go to onError, and any other throwable leaves run().
            24 -> {
                val callback = argument as androidx.camera.core.impl.p0_2
                val holder = target as androidx.camera.core.impl.U_2
                try {
                    val value = holder.a.b
                    callback.a(value)
                } catch (ex: ExecutionException) {
                    callback.onError(ex)
                } catch (ex: InterruptedException) {
                    callback.onError(ex)
                }
            }
            25 -> {
                checkSurfaceTermination()
            }
            26 -> {
                val box = target as LiveDataHolder
                val liveData = box.liveData as androidx.lifecycle.L_2
                val wrapper = argument as androidx.camera.core.impl.k0_2
                liveData.j(wrapper)
            }
            // Completes the future with the live data's current value, or with
            // IllegalStateException when no value has been set yet, so a missing value shows up as
            // a failed future instead of a null result.
            27 -> {
                val box = target as LiveDataHolder
                val liveData = box.liveData as androidx.lifecycle.L_2
                val snapshot = liveData.d() as androidx.camera.core.impl.l0_2?
                val callback = argument as FutureCompleter
                if (snapshot == null) {
                    val error = IllegalStateException("Observable has not yet been initialized with a value.")
                    callback.setException(error)
                } else {
                    val value = snapshot.a
                    callback.set(value)
                }
            }
            // The boolean in forwarder.a gates delivery: when it reads false the value is dropped
            // and run() returns; otherwise the value from the delivered object is passed to
            // forwarder.b.
            28 -> {
                val forwarder = target as k0_2
                val current = forwarder.a.get()
                if (!current) {
                    return
                }
                val delivered = argument as l0_2
                val chain = forwarder.b
                val value = delivered.a
                chain.a(value)
            }
            else -> {
                val listener = target as E_2
                val xFirst = listener.p
                val filters = argument as Array<View>
                if (xFirst != -1) {
                    var i = 0
                    while (i < filters.size) {
                        val touchedView = filters[i]
                        val rippleState = listener.p
                        touchedView.setTag(rippleState, System.nanoTime())
                        i += 1
                    }
                }
                val yFirst = listener.q
                if (yFirst != -1) {
                    var j = 0
                    while (j < filters.size) {
                        val ghostView = filters[j]
                        val afterKey = listener.q
                        ghostView.setTag(afterKey, null)
                        j += 1
                    }
                }
            }
        }
    }
}
