/*
 * Runs one of several short tasks, chosen by the integer kind, after casting the three captured
 * values (receiver, firstArg and secondArg) to the types that branch expects. The branches cover
 * push messages and intents, push token listeners, data sync, in-app campaign selection and
 * display (test, self-handled, nudge and HTML campaigns), session termination, Flutter and
 * Firebase replies, and camera video encoder surface requests. Some branches build a new
 * MultiTaskRunnable and submit it as an SdkJob, so one kind schedules another: kind 19 schedules
 * kind 12, and kind 17 schedules kind 16. Every value outside 0 to 28 reaches the final branch,
 * which cancels a surface update.
 */
package app.dispatch

import actions.ActionData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.camera.core.impl.A0_2
import androidx.camera.core.impl.M0_2
import androidx.camera.core.impl.z0_2
import appcore.AppInstance
import bridge.BridgeLogMessage
import bridge.FlutterBridge
import bridge.SelfHandledCampaignsListener
import camera.SurfaceRequest
import campaign.InAppCampaign
import co.belrabex.hyperkyc.m9_2
import com.google.firebase.messaging.FirebaseMessaging
import com.moengage.inapp.internal.html.InAppWebView
import com.moengage.pushbase.listener.TokenAvailableListener
import common.ActivityMeta
import concurrent.AdapterFuture
import core.CoreInstanceProvider
import corebridge.AppMessage
import corebridge.CorePlugin
import coreutils.CoreUtils
import datacollection.DataCollectionConfig
import trigger.evaluator.EvaluatorLogMessage
import event.EventData
import futures.FailedFuture
import futures.FutureUtils
import guards.Guards
import helper.FutureAdapter
import app.support.TestInAppTracker
import html.HtmlLogMessage
import app.inapp.view.HtmlViewEngine
import inapp.CallbackAdapter
import inapp.CampaignListLogMessage
import inapp.CampaignLogMessage
import inapp.ControllerLogMessage
import inapp.Failure
import inapp.InAppActivityManager
import inapp.InAppController
import inapp.InAppControllerLog
import inapp.InAppInstanceProvider
import inapp.InAppLogMessage
import inapp.InAppUtils
import inapp.ListenerLogMessage
import inapp.SelectedCampaignLogMessage
import inapp.SessionTerminationLog
import inapp.TriggeredInAppDeleteLogMessage
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import jobs.SdkJob
import kotlin.collections.K_2
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.C_2
import kotlin.text.StringsKt
import lifecycle.ActivityLifecycleHandler
import lifecyclelog.LifecycleLogMessage
import listeners.SelfHandledAvailableListener
import logger.Logger
import logging.DefaultLogger
import maps.ResultMap
import meta.EvaluationStatus
import meta.SessionTerminationMeta
import model.ErrorResult
import model.SdkInstance
import model.SuccessResult
import payload.CampaignPayload
import payload.NativeCampaignPayload
import position.NudgePosition
import push.PushInstanceProvider
import push.PushLogMessage
import push.TokenLogMessages
import pushintent.PushIntentHandler
import pushservice.PushService
import render.RenderCallback
import render.RenderResult
import render.RenderTarget
import app.reports.ReportsHandler
import app.reports.SyncTrigger
import repository.InAppRepository
import results.ResultCallback
import app.action.ActionRouter
import session.SessionLogMessage
import source.EventDispatcher
import source.MediaSourceEventListener
import state.PermissionState
import state.TrackedItem
import status.ActiveState
import taskutil.TaskResults
import app.engine.TaskManager
import testflow.TestInAppProcessor
import testinapp.TestInAppCampaignData
import testinapp.TestInAppEventData
import testlog.TestInAppLogMessage
import tracking.DataTrackingHandler
import trigger.CampaignFailureReason
import util.CameraLogger
import util.LifecycleState
import util.Threads
import video.BackInvokedCallbackImpl
import video.EncoderConfigurer
import video.EncoderSessionResolver
import video.EncoderSessionState
import video.EncoderSpec
import video.RecorderStateHolder
import video.SurfaceRequestHandler
import video.SurfaceUpdateListener
import webview.HtmlJavaScriptInterface
import webview.InAppWebViewClient

/**
 * Runnable that runs one of several tasks, chosen by [kind], on the three captured arguments.
 */
class MultiTaskRunnable(
    val receiver: Any?,
    val firstArg: Any?,
    val kind: Int,
    val secondArg: Any?,
) : Runnable {

    /**
     * In most branches the captured values are cast before any try block. A value of the wrong
     * type for the chosen kind therefore throws ClassCastException out of run and is not logged.
     * Any return inside a branch leaves run entirely, and so does a return inside a synchronized
     * block, which releases its lock on the way out.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val monitor = receiver as RequestMonitor
                Log.d("RequestMonitor", "RequestListener " + (firstArg as RequestListener) + " done " + monitor)
                // The monitor's pending list is cast to a mutable list so the finished future in
                // secondArg can be taken out. List.remove drops only the first equal element and
                // does nothing if that future is absent. There is no try block, so a failing cast
                // reaches the executor.
                @Suppress("UNCHECKED_CAST")
                (monitor.pendingRequests as MutableList<Any?>).remove(secondArg as AdapterFuture)
            }
            1 -> {
                val sdkInstance = receiver as SdkInstance
                val context = firstArg as Context
                val pushPayload = secondArg as Bundle
                // Hands the push payload bundle to the message handler of this SDK instance. An
                // exception thrown by handleMessage is not caught here.
                PushInstanceProvider.getMessageHandler(sdkInstance).handleMessage(context, pushPayload)
            }
            2 -> {
                val sdkInstance = receiver as SdkInstance
                val context = firstArg as Context
                val intent = secondArg as Intent
                val intentHandler = PushIntentHandler(sdkInstance)
                try {
                    // The SDK-enabled check comes first. When the SDK is disabled, only a log
                    // entry is written and the intent is left exactly as it arrived.
                    if (!PushInstanceProvider.getRepository(context, sdkInstance).localRepository.isSdkEnabled()) {
                        Logger.print(sdkInstance.logger, 0, null, null, PushLogMessage(intentHandler, 0), 7)
                    } else {
                        // An intent without extras yields null here, and then nothing is processed
                        // or removed.
                        val extras = intent.extras
                        if (extras != null) {
                            intentHandler.processExtras(context, extras)
                            // The five keys are removed only after processExtras has run, so that
                            // call still sees them. If processExtras throws, control jumps to the
                            // catch and the keys stay on the intent.
                            intent.removeExtra("moe_template_meta")
                            intent.removeExtra("shownOffline")
                            intent.removeExtra("moe_push_source")
                            intent.removeExtra("from_appOpen")
                            intent.removeExtra("moe_cid_attr")
                        }
                    }
                } catch (e: Throwable) {
                    // Any Throwable from the enabled check, the processing or the removals is
                    // logged and not rethrown.
                    val logMessage = PushLogMessage(intentHandler, 1)
                    Logger.print(sdkInstance.logger, 1, e, null, logMessage, 4)
                }
            }
            3 -> {
                // The receiver is a LinkedHashSet, so listeners are called in the order they were
                // added.
                val listeners = receiver as LinkedHashSet<*>
                val token = firstArg as String
                val pushService = secondArg as PushService
                try {
                    @Suppress("UNCHECKED_CAST")
                    for (listener in listeners as Set<TokenAvailableListener>) {
                        // The inner try isolates each listener: a failing listener is logged and
                        // the remaining listeners are still notified. The outer catch covers
                        // failures outside a single callback, such as the cast or the iteration
                        // itself. Each listener receives its own new TaskManager built from the
                        // same token and push service.
                        try {
                            listener.onTokenAvailable(TaskManager(token, pushService))
                        } catch (e: Throwable) {
                            DefaultLogger.print(1, e, null, TokenLogMessages.LISTENER_FAILED, 4)
                        }
                    }
                } catch (e: Throwable) {
                    DefaultLogger.print(1, e, null, TokenLogMessages.NOTIFY_FAILED, 4)
                }
            }
            4 -> {
                val owner = (receiver as RenderCallback).owner
                val label = firstArg as String
                val target = owner.target as RenderTarget
                // The label is written to the target before the result is read, so it is set even
                // when the result carries no output.
                target.label = label
                val result = secondArg as RenderResult
                val output = result.output()
                val session = target.session
                // Only a non-null output is stored under result.key(), and only then is the
                // session marked dirty. session.update() runs in both cases, so an empty result
                // still triggers an update, with the dirty flag left as it was.
                if (output != null) {
                    val registry = session.registry
                    val key = result.key()
                    val store = registry.store
                    store.outputs.put(key, output)
                    session.dirty = true
                }
                session.update()
            }
            5 -> {
                val reportsHandler = receiver as ReportsHandler
                val appContext = firstArg as Context
                // The foreground flag is read when the task runs, not when the runnable was
                // created. The sync therefore sees the lifecycle state at execution time.
                val isInForeground = LifecycleState.isInForeground
                reportsHandler.syncData(secondArg as SyncTrigger, appContext, isInForeground)
            }
            6 -> {
                val sdkInstance = receiver as SdkInstance
                val context = firstArg as Context
                val triggerPoint = secondArg as SyncTrigger
                // Runs a sync through the core sync handler of this instance. triggerPoint is
                // passed through unchanged.
                CoreInstanceProvider.getSyncHandler(sdkInstance).sync(context, triggerPoint)
            }
            7 -> {
                val dispatcher = receiver as EventDispatcher
                // The dispatcher's index and target are read when the task runs. The listener in
                // firstArg receives them together with the event data from secondArg.
                val index = dispatcher.index
                val listener = firstArg
                val eventData = secondArg as EventData
                (listener as MediaSourceEventListener).onEvent(index, dispatcher.target, eventData)
            }
            8 -> {
                // Both casts are unchecked. The function's parameter type and the list's element
                // types are not verified here, so any mismatch shows up only inside m9_2.a.
                @Suppress("UNCHECKED_CAST")
                val block = firstArg as Function1<Any?, kotlin.Unit>
                @Suppress("UNCHECKED_CAST")
                val results = secondArg as List<Any?>
                m9_2.a(receiver as m9_2, block, results)
            }
            9 -> {
                // Here receiver is the method name and firstArg is the argument string. secondArg
                // is cast only inside the catch, where it supplies the log message.
                val method = receiver as String
                val arguments = firstArg as String
                try {
                    val channel = FlutterBridge.channel
                    // When no channel is set, the message is dropped without any log entry. send
                    // gets a null third argument, so no reply is handled.
                    if (channel != null) {
                        channel.send(method, arguments, null)
                    }
                } catch (e: Throwable) {
                    DefaultLogger.print(1, e, null, BridgeLogMessage(secondArg as FlutterBridge, 6), 4)
                }
            }
            10 -> {
                val app = firstArg as AppInstance
                val callback = secondArg as ResultCallback
                try {
                    // checkNotDeleted runs before each read of the app. A deleted app throws, and
                    // that exception reaches callback.error instead of a partial message being
                    // returned.
                    app.checkNotDeleted()
                    val name = app.name
                    app.checkNotDeleted()
                    val options = CorePlugin.toOptionsMessage(app.options)
                    app.checkNotDeleted()
                    val dataCollection = app.dataCollection.get() as DataCollectionConfig
                    // The automatic collection flag is read while holding the config object's
                    // monitor.
                    val isEnabled = synchronized(dataCollection) { dataCollection.automaticCollectionEnabled }
                    @Suppress("UNCHECKED_CAST")
                    val constants = TaskResults.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)
                    ) as Map<String, Any?>?
                    val message = AppMessage()
                    // A null name or null plugin constants throws IllegalStateException, which the
                    // catch turns into callback.error. success is called only after all four
                    // fields are set. Only Exception is caught, so an Error escapes run.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    message.name = name
                    message.options = options
                    message.automaticDataCollectionEnabled = isEnabled
                    if (constants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    message.pluginConstants = constants
                    callback.success(message)
                } catch (e: Exception) {
                    callback.error(e)
                }
            }
            11 -> {
                val actionRouter = receiver as ActionRouter
                val data = firstArg as ActionData
                val taskManager = secondArg as TaskManager
                try {
                    // A failure in the router is logged through the logger of the TaskManager's
                    // SDK instance and is not rethrown.
                    actionRouter.onData(data)
                } catch (e: Throwable) {
                    Logger.print((taskManager.sdkInstance as SdkInstance).logger, 1, e, null, ListenerLogMessage(taskManager, 1), 4)
                }
            }
            12 -> {
                val context = receiver as Context
                val sdkInstance = firstArg as SdkInstance
                val campaignId = secondArg as String
                // activityMeta is built before the try block so the catch can use it in its log
                // message.
                val activityMeta = ActivityMeta(sdkInstance, context, campaignId)
                try {
                    val store = InAppInstanceProvider.getCampaignStore(context, sdkInstance)
                    Logger.print(sdkInstance.logger, 0, null, null, EvaluatorLogMessage(23, activityMeta), 7)
                    // When test in-app is not allowed, the task ends without fetching anything and
                    // without showing any message.
                    if (InAppUtils.isTestInAppAllowed(context, sdkInstance)) {
                        // When StringsKt.D(campaignId) is true, only a log entry is written and no
                        // fetch is made.
                        if (StringsKt.D(campaignId)) {
                            Logger.print(sdkInstance.logger, 0, null, null, EvaluatorLogMessage(24, activityMeta), 7)
                        } else {
                            // The TaskManager processes K_2.b(campaignId) before the test campaign
                            // is fetched for this device identifier.
                            TaskManager(context, sdkInstance).process(K_2.b(campaignId))
                            val result = store.fetchTestCampaign(campaignId, CoreUtils.deviceIdentifier(context))
                            // There are three outcomes. A null result shows a generic message
                            // ending with the draft id. An ErrorResult shows its data string plus
                            // " Draft-Id: " and the id. A SuccessResult shows the campaign
                            // payload. Any other result type shows nothing but still writes the
                            // log entry below.
                            if (result == null) {
                                ActivityMeta.showMessage(
                                    "Something went wrong. Could not show in-app.\n Try again or Contact MoEngage Support. Draft-id: "
                                        + campaignId
                                )
                            } else {
                                if (result is ErrorResult) {
                                    val message = result.data
                                    ActivityMeta.showMessage((message as String) + " Draft-Id: " + campaignId)
                                } else if (result is SuccessResult) {
                                    activityMeta.showCampaign(result.data as CampaignPayload)
                                }
                                Logger.print(sdkInstance.logger, 0, null, null, EvaluatorLogMessage(25, activityMeta), 7)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    Logger.print(sdkInstance.logger, 1, e, null, EvaluatorLogMessage(26, activityMeta), 4)
                }
            }
            13 -> {
                // The session handler's own SDK instance is used for all later logging and
                // controller lookups, not the receiver.
                val sdkInstance = receiver as SdkInstance
                val context = firstArg as Context
                val terminationMeta = secondArg as SessionTerminationMeta
                val sessionHandler = InAppInstanceProvider.getSessionHandler(sdkInstance)
                val instance = sessionHandler.sdkInstance
                try {
                    Logger.print(instance.logger, 0, null, null, SessionLogMessage(sessionHandler, 4), 7)
                    TestInAppTracker.onSessionTerminated(instance, terminationMeta.details)
                    // The controller is marked as terminating before events are flushed and stats
                    // synced. The finally block resets the flag, so the controller is not left
                    // marked terminating after this task, whether or not these steps throw.
                    InAppInstanceProvider.getController(instance).setSessionTerminating(true)
                    sessionHandler.flushEvents(context)
                    sessionHandler.syncStats(context)
                    val store = InAppInstanceProvider.getCampaignStore(context, instance)
                    val controller = InAppInstanceProvider.getController(instance)
                    // Controller state is cleared before the test in-app metadata is read and
                    // campaigns are synced again.
                    controller.clearState()
                    val testInAppMeta = store.getTestInAppMeta()
                    Logger.print(instance.logger, 0, null, null, SessionTerminationLog(sessionHandler, testInAppMeta, 1), 7)
                    controller.syncCampaigns(context)
                } catch (e: Throwable) {
                    Logger.print(instance.logger, 1, e, null, SessionLogMessage(sessionHandler, 5), 4)
                } finally {
                    // This block runs after success and after a caught failure alike. It always
                    // clears the terminating flag and then reports the termination meta to the
                    // controller.
                    val controller = InAppInstanceProvider.getController(instance)
                    controller.setSessionTerminating(false)
                    controller.onSessionTerminated(context, terminationMeta)
                }
            }
            14 -> {
                val context = receiver as Context
                val sdkInstance = firstArg as SdkInstance
                val callback = secondArg as SelfHandledAvailableListener
                val repo = InAppRepository(context, sdkInstance)
                try {
                    Logger.print(sdkInstance.logger, 0, null, null, InAppLogMessage(5, repo), 7)
                    // When in-apps cannot be shown, the listener still gets an answer, with a null
                    // payload and a null campaign.
                    if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                        InAppUtils.notifySelfHandled(sdkInstance, null, null, callback)
                    } else {
                        InAppUtils.refreshContext(context, sdkInstance)
                        // The trigger event is tracked before any campaign is selected, so it is
                        // recorded even when no campaign is eligible.
                        val eventData = TestInAppEventData("SHOW_SELF_HANDLED_TRIGGERED", InAppUtils.getEventAttributes(sdkInstance))
                        Logger.print(sdkInstance.logger, 0, null, null, TestInAppLogMessage(18, eventData), 7)
                        InAppInstanceProvider.getTestInAppHelper(sdkInstance).trackEvent(eventData)
                        @Suppress("UNCHECKED_CAST")
                        val topCampaign = repo.selectCampaign(
                            InAppInstanceProvider.getCache(sdkInstance).selfHandledCampaigns as List<InAppCampaign>
                        )
                        // There are four outcomes. No campaign gives null payload and null
                        // campaign. A campaign whose payload cannot be built gives a null payload
                        // with the campaign. An HTML campaign is shown by the controller, which
                        // receives the callback. Any other campaign is passed on as a native
                        // payload.
                        if (topCampaign == null) {
                            InAppUtils.notifySelfHandled(sdkInstance, null, null, callback)
                        } else {
                            Logger.print(sdkInstance.logger, 0, null, null, SelectedCampaignLogMessage(repo, topCampaign, 2), 7)
                            val evalResult = repo.buildPayload(topCampaign, null)
                            if (evalResult == null) {
                                Logger.print(sdkInstance.logger, 1, null, null, InAppLogMessage(6, repo), 6)
                                InAppUtils.notifySelfHandled(sdkInstance, null, topCampaign, callback)
                            } else if (InAppUtils.isHtmlCampaign(topCampaign)) {
                                Logger.print(sdkInstance.logger, 0, null, null, InAppLogMessage(7, repo), 7)
                                InAppInstanceProvider.getController(sdkInstance).showHtmlCampaign(context, topCampaign, evalResult, callback)
                            } else {
                                InAppUtils.notifySelfHandled(sdkInstance, evalResult as NativeCampaignPayload, topCampaign, callback)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // An exception here is only logged. The callback is not notified on this path.
                    val logMessage = InAppLogMessage(8, repo)
                    Logger.print(sdkInstance.logger, 1, e, null, logMessage, 4)
                }
            }
            15 -> {
                val context = receiver as Context
                val sdkInstance = firstArg as SdkInstance
                val inAppPosition = secondArg as NudgePosition
                val repo = InAppRepository(context, sdkInstance)
                // Position and campaign id of a nudge already marked as processing, cleared again on failure
                var failedPosition: NudgePosition? = null
                var failedCampaignId: String? = null
                try {
                    Logger.print(sdkInstance.logger, 0, null, null, InAppLogMessage(16, repo), 7)
                    if (InAppUtils.canShowInApp(context, sdkInstance)) {
                        InAppUtils.refreshContext(context, sdkInstance)
                        val cache = InAppInstanceProvider.getCache(sdkInstance)
                        val campaigns: List<*>?
                        if (inAppPosition == NudgePosition.ANY) {
                            @Suppress("UNCHECKED_CAST")
                            val byPosition = cache.campaignsByPosition as Map<Any?, Any?>
                            // The first pass keeps only the non-empty lists. The second pass
                            // concatenates them into one flat list of candidates.
                            val nonEmpty = LinkedHashMap<Any?, Any?>()
                            for (entry in byPosition.entries) {
                                if (!(entry.value as Collection<*>).isEmpty()) {
                                    nonEmpty[entry.key] = entry.value
                                }
                            }
                            val all = ArrayList<Any?>()
                            for (entry in nonEmpty.entries) {
                                all.addAll(entry.value as List<*>)
                            }
                            campaigns = all
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            campaigns = (cache.campaignsByPosition as Map<Any?, Any?>)[inAppPosition] as List<*>?
                        }
                        // A null or empty candidate list skips selection and falls through to the
                        // log entry after this block.
                        if (campaigns != null && !campaigns.isEmpty()) {
                            // The campaign chosen inside the lock is stored on selectedCampaign
                            // and read back after the lock is released.
                            val selectedCampaign = C_2(0)
                            val activityName = InAppActivityManager.getCurrentActivityName()
                            // Filtering, selection and marking as processing all happen under
                            // InAppActivityManager.lock. These steps therefore do not interleave
                            // with other code that holds the same lock.
                            synchronized(InAppActivityManager.lock) {
                                Logger.print((repo.sdkInstance as SdkInstance).logger, 0, null, null, InAppLogMessage(18, repo), 7)
                                val eligible = ArrayList<InAppCampaign>()
                                for (item in campaigns) {
                                    val candidate = item as InAppCampaign
                                    if (repo.canShow(candidate, cache, activityName)) {
                                        eligible.add(candidate)
                                    }
                                }
                                if (eligible.isEmpty()) {
                                    Logger.print((repo.sdkInstance as SdkInstance).logger, 0, null, null, InAppLogMessage(19, repo), 7)
                                    // Returning here leaves run with nothing marked as processing.
                                    // The lock is released on the way out.
                                    return
                                }
                                val campaign = repo.selectCampaign(eligible) ?: return
                                selectedCampaign.a = campaign
                                val campaignMeta = campaign.meta
                                // A campaign with no position also returns before anything is
                                // marked, so the catch has nothing to undo.
                                val position = campaignMeta.position ?: return
                                // Position and id are recorded before the campaign is added to
                                // processingCampaignIds and to the activity's processing nudges.
                                // From this point on, a failure can be reported through
                                // onNudgeFailure.
                                failedPosition = position
                                val campaignId = campaignMeta.campaignId
                                failedCampaignId = campaignId
                                cache.processingCampaignIds.add(campaignId)
                                InAppActivityManager.addProcessingNudge((selectedCampaign.a as InAppCampaign).meta.position, activityName)
                                Logger.print((repo.sdkInstance as SdkInstance).logger, 0, null, null, InAppLogMessage(20, repo), 7)
                            }
                            Logger.print((repo.sdkInstance as SdkInstance).logger, 0, null, null, CampaignLogMessage(repo, selectedCampaign, 1), 7)
                            val payload = repo.buildPayload(selectedCampaign.a as InAppCampaign, null)
                            // A payload that can't be built drops the processing id, clears the
                            // processing nudge through onNudgeFailure and returns normally.
                            if (payload == null) {
                                val campaignId = (selectedCampaign.a as InAppCampaign).meta.campaignId
                                cache.processingCampaignIds.remove(campaignId)
                                failedPosition?.let { InAppUtils.onNudgeFailure(repo.sdkInstance as SdkInstance, it, campaignId) }
                                return
                            }
                            // Display is prepared before either display path runs. An HTML
                            // campaign is shown by the controller with no callback. Any other
                            // campaign is built and shown by the controller's view handler.
                            InAppInstanceProvider.getController(repo.sdkInstance as SdkInstance).prepareDisplay(repo.context as Context)
                            if (InAppUtils.isHtmlCampaign(selectedCampaign.a as InAppCampaign)) {
                                InAppInstanceProvider.getController(repo.sdkInstance as SdkInstance)
                                    .showHtmlCampaign(repo.context as Context, selectedCampaign.a as InAppCampaign, payload, null)
                                return
                            }
                            (repo.controller as InAppController).viewHandler
                                .buildAndShow(repo.context as Context, selectedCampaign.a as InAppCampaign, payload)
                            return
                        }
                        Logger.print((repo.sdkInstance as SdkInstance).logger, 0, null, null, InAppLogMessage(17, repo), 7)
                    }
                } catch (e: Throwable) {
                    // onNudgeFailure runs only when both values were set, that is, only if the
                    // exception came after the campaign was marked as processing.
                    Logger.print((repo.sdkInstance as SdkInstance).logger, 1, e, null, InAppLogMessage(21, repo), 4)
                    val position = failedPosition
                    val campaignId = failedCampaignId
                    if (position != null && campaignId != null) {
                        InAppUtils.onNudgeFailure(repo.sdkInstance as SdkInstance, position, campaignId)
                    }
                }
            }
            16 -> {
                val context = receiver as Context
                val sdkInstance = firstArg as SdkInstance
                val callback = secondArg as SelfHandledCampaignsListener
                val repo = InAppRepository(context, sdkInstance)
                try {
                    Logger.print(sdkInstance.logger, 0, null, null, InAppLogMessage(9, repo), 7)
                    // When in-apps cannot be shown, the listener gets an empty list and null
                    // campaigns.
                    if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                        InAppUtils.notifySelfHandledCampaigns(sdkInstance, emptyList(), null, callback)
                    } else {
                        InAppUtils.refreshContext(context, sdkInstance)
                        @Suppress("UNCHECKED_CAST")
                        val eligible = repo.filterEligible(
                            InAppInstanceProvider.getCache(sdkInstance).selfHandledCampaigns as List<InAppCampaign>
                        )
                        if (eligible.isEmpty()) {
                            InAppUtils.notifySelfHandledCampaigns(sdkInstance, emptyList(), null, callback)
                        } else {
                            Logger.print(sdkInstance.logger, 0, null, null, CampaignListLogMessage(repo, eligible), 7)
                            @Suppress("UNCHECKED_CAST")
                            InAppUtils.notifySelfHandledCampaigns(sdkInstance, repo.buildPayloads(eligible).payloads as List<Any?>, eligible, callback)
                        }
                    }
                } catch (e: Throwable) {
                    // Exceptions are logged and the listener is not answered on this path.
                    val logMessage = InAppLogMessage(10, repo)
                    Logger.print(sdkInstance.logger, 1, e, null, logMessage, 4)
                }
            }
            17 -> {
                val context = receiver as Context
                val controller = firstArg as InAppController
                val callback = secondArg as SelfHandledCampaignsListener
                try {
                    // The checks run in a fixed order. First, a disabled module in the campaign
                    // store answers with an empty list. Second, a completed sync with the
                    // controller's module disabled also answers with an empty list. Third, an
                    // incomplete sync defers the request. Only when all three pass is the fetch
                    // scheduled.
                    val isModuleEnabled = InAppInstanceProvider.getCampaignStore(context, controller.sdkInstance).isModuleEnabled()
                    val sdkInstance = controller.sdkInstance
                    if (!isModuleEnabled) {
                        Logger.print(sdkInstance.logger, 0, null, null, ControllerLogMessage(controller, 10), 7)
                        InAppUtils.notifySelfHandledCampaigns(sdkInstance, emptyList(), null, callback)
                        return
                    }
                    val syncComplete = controller.syncComplete
                    if (syncComplete && !controller.moduleEnabled) {
                        Logger.print(sdkInstance.logger, 0, null, null, ControllerLogMessage(controller, 11), 7)
                        InAppUtils.notifySelfHandledCampaigns(sdkInstance, emptyList(), null, callback)
                        return
                    }
                    if (!syncComplete) {
                        // Not synced yet: answer the previous pending listener and keep this one for later
                        Logger.print(sdkInstance.logger, 0, null, null, ControllerLogMessage(controller, 12), 7)
                        // Only one listener is kept pending at a time. The earlier one is answered
                        // with an empty list before being replaced. It is held weakly, so get()
                        // may return null, and then nobody is answered.
                        val pending = InAppInstanceProvider.getCache(sdkInstance).pendingListener.get() as SelfHandledCampaignsListener?
                        if (pending != null) {
                            InAppUtils.notifySelfHandledCampaigns(sdkInstance, emptyList(), null, pending)
                        }
                        controller.pendingSelfHandledRequest = true
                        val cache = InAppInstanceProvider.getCache(sdkInstance)
                        // The cache holds the new callback only through a WeakReference, so the
                        // cache alone does not keep it alive.
                        cache.pendingListener = WeakReference(callback)
                        Logger.print(sdkInstance.logger, 0, null, null, ControllerLogMessage(controller, 13), 7)
                        return
                    }
                    val taskHandler = sdkInstance.taskHandler
                    // The scheduled kind 16 job receives the context returned by
                    // CoreUtils.getApplicationContext, not the caller's context.
                    val appContext = CoreUtils.getApplicationContext(context)
                    taskHandler.submit(
                        SdkJob(
                            "INAPP_GET_SELF_HANDLED_CAMPAIGNS_TASK",
                            true,
                            MultiTaskRunnable(appContext, sdkInstance, 16, callback),
                        )
                    )
                    return
                } catch (e: Throwable) {
                    // Any failure answers the callback with an empty list, so the caller is not
                    // left without a reply.
                    Logger.print(controller.sdkInstance.logger, 0, null, null, ControllerLogMessage(controller, 14), 7)
                    InAppUtils.notifySelfHandledCampaigns(controller.sdkInstance, emptyList(), null, callback)
                }
            }
            18 -> {
                val controller = receiver as InAppController
                val position = secondArg as NudgePosition
                val context = firstArg as Context
                // Delegates straight to the controller, with context and position taken from
                // firstArg and secondArg.
                controller.showNudge(context, position)
            }
            19 -> {
                val context = receiver as Context
                val processor = firstArg as TestInAppProcessor
                val campaignData = secondArg as TestInAppCampaignData
                val sdkInstance = processor.sdkInstance as SdkInstance
                val campaignId = campaignData.campaignId
                // Instead of showing the test campaign directly, this queues a kind 12 task for
                // the campaign id on the processor's SDK instance.
                val taskHandler = sdkInstance.taskHandler
                taskHandler.submit(
                    SdkJob(
                        "INAPP_SHOW_TEST_INAPP_TASK",
                        true,
                        MultiTaskRunnable(context, sdkInstance, 12, campaignId),
                    )
                )
            }
            20 -> {
                val failureReason = receiver as CampaignFailureReason
                val triggerHandler = firstArg as InAppControllerLog
                val campaignIds = secondArg as Set<*>
                try {
                    // Only SECONDARY_PATH_TIME_EXPIRED records a delivery failure, for the
                    // campaigns resolved from the given ids. Every other reason only writes a log
                    // entry.
                    when (failureReason) {
                        CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED -> {
                            InAppInstanceProvider.getDeliveryLogger(triggerHandler.sdkInstance).logFailure(
                                triggerHandler.getCampaigns(campaignIds),
                                EvaluationStatus.TRIGGERED_CONDITION_SECONDARY_PATH_EXPIRED,
                            )
                        }
                        else -> {
                            Logger.print(triggerHandler.sdkInstance.logger, 0, null, null, TriggeredInAppDeleteLogMessage(triggerHandler, 2), 7)
                        }
                    }
                } catch (e: Throwable) {
                    Logger.print(triggerHandler.sdkInstance.logger, 1, e, null, TriggeredInAppDeleteLogMessage(triggerHandler, 3), 4)
                }
            }
            21 -> {
                val settings = firstArg as Map<*, *>
                val callback = secondArg as ResultCallback
                try {
                    val firebaseMessaging = FirebaseMessaging.getInstance()
                    val enabled = settings["enabled"]
                    // A missing or null "enabled" entry throws NullPointerException here. A value
                    // that is not a Boolean throws ClassCastException at the next line. Both are
                    // Exceptions, so the catch sends them to callback.error.
                    Objects.requireNonNull(enabled)
                    firebaseMessaging.j(enabled as Boolean)
                    // The reply map is built only after the setting has been applied, and it
                    // carries the single key "isAutoInitEnabled".
                    val result = ResultMap(0)
                    result.put("isAutoInitEnabled", firebaseMessaging.f.d())
                    callback.success(result)
                } catch (e: Exception) {
                    callback.error(e)
                }
            }
            22 -> {
                val isEnabled = (receiver as PermissionState).enabled
                // The flag is read when the task runs. Exactly one of the two runnables runs, on
                // the current thread.
                if (isEnabled) (firstArg as Runnable).run() else (secondArg as Runnable).run()
            }
            23 -> {
                val holder = receiver as DataTrackingHandler
                val trackedItem = firstArg as TrackedItem
                @Suppress("UNCHECKED_CAST")
                holder.track(trackedItem, secondArg as kotlin.collections.MutableMap.MutableEntry<Any?, Any?>)
            }
            24 -> {
                val isActive = (receiver as ActiveState).active
                // Same choice as kind 22, driven by the active flag: firstArg runs when active,
                // otherwise secondArg.
                if (isActive) (firstArg as Runnable).run() else (secondArg as Runnable).run()
            }
            25 -> {
                val viewEngine = receiver as HtmlViewEngine
                val assetsPath = firstArg as String
                val containerLayout: ViewGroup = secondArg as RelativeLayout
                val payload = viewEngine.payload
                val sdkInstance = viewEngine.sdkInstance
                try {
                    Logger.print(sdkInstance.logger, 0, null, null, HtmlLogMessage(viewEngine, 8), 7)
                    val activity = InAppActivityManager.getActivity()
                    val webView = InAppWebView(activity)
                    // A generated id gives the web view a unique id before it joins the container.
                    webView.id = View.generateViewId()
                    val webSettings = webView.settings
                    // JavaScript must be enabled for page scripts to reach the interface
                    // registered below. DOM storage and file access support pages loaded from the
                    // local base URL.
                    webSettings.javaScriptEnabled = true
                    webSettings.useWideViewPort = true
                    webSettings.loadWithOverviewMode = true
                    webSettings.displayZoomControls = false
                    webSettings.domStorageEnabled = true
                    webSettings.allowFileAccess = true
                    val layoutParams = RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // The client receives the campaign payload, and the JavaScript interface gets
                    // the current activity, the payload, the engine's container and the SDK
                    // instance.
                    webView.webViewClient = InAppWebViewClient(payload)
                    val interfaceActivity = InAppActivityManager.getActivity()
                    val container = viewEngine.container
                    webView.addJavascriptInterface(
                        HtmlJavaScriptInterface(
                            interfaceActivity,
                            payload,
                            container,
                            sdkInstance,
                        ),
                        "moengageInternal"
                    )
                    webView.loadDataWithBaseURL(
                        "file://$assetsPath/",
                        payload.html,
                        "text/html",
                        "utf-8",
                        null
                    )
                    webView.layoutParams = layoutParams
                    // A color of 0 is fully transparent, so whatever lies behind the web view
                    // shows through areas the page leaves clear.
                    webView.setBackgroundColor(0)
                    // The view is added only after it is fully configured and loading. A failure
                    // before this line leaves the container without a web view.
                    containerLayout.addView(webView)
                } catch (e: Throwable) {
                    // On failure, the error is logged and reported with the payload, and the
                    // cache's htmlFailed flag is set.
                    DefaultLogger.print(1, e, null, HtmlLogMessage(viewEngine, 9), 4)
                    Failure.report(e, payload, sdkInstance)
                    InAppInstanceProvider.getCache(sdkInstance).htmlFailed = true
                }
            }
            26 -> {
                val lifecycleHandler = receiver as ActivityLifecycleHandler
                val activityMeta = secondArg as ActivityMeta
                val context = firstArg as Context
                val sdkInstance = lifecycleHandler.sdkInstance
                try {
                    Logger.print(sdkInstance.logger, 0, null, null, LifecycleLogMessage(lifecycleHandler, 5), 7)
                    // The activity meta is forwarded to the activity tracker. Errors are logged
                    // and not rethrown.
                    CoreInstanceProvider.getActivityTracker(context, sdkInstance).onActivityStarted(activityMeta)
                } catch (e: Throwable) {
                    Logger.print(sdkInstance.logger, 1, e, null, LifecycleLogMessage(lifecycleHandler, 6), 4)
                }
            }
            27 -> {
                val recorder = receiver as BackInvokedCallbackImpl
                val previous = recorder.surfaceRequest
                // A previous request that was never serviced is cancelled before being replaced,
                // so it does not stay pending.
                if (previous != null && !previous.isServiced()) recorder.surfaceRequest.cancel()
                recorder.surfaceRequest = firstArg as SurfaceRequest
                recorder.surfaceSettings = secondArg as M0_2
                // The new request and settings are stored on the recorder first and then passed to
                // configureSurface.
                recorder.configureSurface(recorder.surfaceRequest, recorder.surfaceSettings, true)
            }
            28 -> {
                val requestHandler = receiver as SurfaceRequestHandler
                val request = firstArg as SurfaceRequest
                val isServiced = request.isServiced()
                val recorder = requestHandler.recorder as BackInvokedCallbackImpl
                // A request that is already serviced skips configuration and goes straight to the
                // warning below.
                if (!isServiced) {
                    val currentSession = recorder.encoderSession
                    // A session still holding this request keeps it; otherwise a new session is configured
                    val alreadyConfigured = when (currentSession.state.ordinal) {
                        // State ordinals 0, 2 and 4 always lead to a new session. Ordinals 1 and 3
                        // keep the current session only when it holds this exact request object
                        // (reference identity). Any other ordinal throws.
                        0, 2, 4 -> false
                        1, 3 -> currentSession.surfaceRequest === request
                        else -> throw IllegalStateException("State " + currentSession.state + " is not handled")
                    }
                    if (!alreadyConfigured) {
                        val encoderFactory = recorder.encoderFactory
                        val executor = recorder.executor
                        val sequentialExecutor = recorder.sequentialExecutor
                        // A fresh holder is created for every new configuration. It shares the
                        // recorder's encoder factory and both executors.
                        val session = RecorderStateHolder(encoderFactory, sequentialExecutor, executor)
                        val encoderSpec = BackInvokedCallbackImpl.readValue(recorder.mediaSpec) as EncoderSpec
                        val outputSettings = recorder.outputSettings
                        // A new holder is expected to be in ordinal 0. Any other state turns
                        // configuration into a future that has already failed, without touching
                        // the request.
                        val configureFuture = if (session.state.ordinal != 0) {
                            val error = IllegalStateException("configure() shouldn't be called in " + session.state)
                            FailedFuture(1, error)
                        } else {
                            // The state is set and the request stored before the close and ready
                            // futures are created, so the resolvers see an initializing session
                            // that holds this request.
                            session.state = EncoderSessionState.INITIALIZING
                            session.surfaceRequest = request
                            CameraLogger.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session)
                            session.closeFuture = FutureAdapter.getFuture(EncoderSessionResolver(session, 0))
                            session.readyFuture = FutureAdapter.getFuture(EncoderSessionResolver(session, 1))
                            val surfaceSettings = secondArg as M0_2
                            val encoderFuture = FutureAdapter.getFuture(
                                EncoderConfigurer(session, request, surfaceSettings, outputSettings, encoderSpec)
                            )
                            FutureUtils.addCallback(encoderFuture, CallbackAdapter(15, session), session.executor)
                            // The value of this branch is the wrapper returned by nonCancellable.
                            // That wrapper becomes configureFuture, so cancelling it does not
                            // cancel the encoder configuration.
                            FutureUtils.nonCancellable(encoderFuture)
                        }
                        // The new session is installed on the recorder even when configuration
                        // failed at once. The TaskManager callback then handles the outcome on the
                        // sequential executor.
                        recorder.encoderSession = session
                        FutureUtils.addCallback(configureFuture, TaskManager(17, requestHandler, session, false), sequentialExecutor)
                        return
                    }
                }
                // Reached when the request is already serviced, or when the current session still
                // holds this request.
                CameraLogger.warn(
                    "Recorder",
                    "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced() + " VideoEncoderSession: " + recorder.encoderSession
                        + " has been configured with a persistent in-progress recording."
                )
            }
            else -> {
                // The main-thread check runs before any state changes. If it fails, the flag stays
                // unset and the listener stays registered.
                Guards.checkState("Surface update cancellation should only occur on main thread.", Threads.isMainThread())
                (receiver as AtomicBoolean).set(true)
                // After the flag is set, the listener is removed from both of the holder's
                // collections.
                val listener = secondArg as SurfaceUpdateListener
                val holder: z0_2 = firstArg as A0_2
                @Suppress("UNCHECKED_CAST")
                (holder.b.f as ArrayList<Any?>).remove(listener)
                holder.e.remove(listener)
            }
        }
    }
}
