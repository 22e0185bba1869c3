/*
 * Runs one of many short actions, chosen by an integer kind, against a single target that each
 * branch casts to the type it expects. Callers pick the kind directly or through the secondary
 * constructors, which fix it to 22 with an Intent target or to 9 with a router target. Most
 * branches hand off to the target's own methods, for example releasing video surfaces, closing
 * cameras, flushing queued writes or delivering animation results. Kind 12 loads an emoji font on
 * the calling thread and reports the result to the loader's callback under the loader's lock.
 */
package app.emojicompat

import app.acceptor.Acceptor
import app.actions.ActionType
import app.audio.AudioSource
import app.audio.AudioState
import app.camera.CameraControl
import app.camera.CameraDevice
import app.camera.CameraHolder
import app.camera.CameraState
import app.compat.MethodResult
import app.components.SdkComponents
import app.core3.Logger2
import app.core3.TraceNames
import app.deferred.DeferredCleaner
import app.deferred.DeferredTask
import app.dispatch.MultiTaskRunnable
import app.emoji.EmojiCompatLoader
import app.engine.RecorderHolder
import app.engine.TaskManager
import app.engine.TaskRouter
import app.events.ActionEvent
import app.fontfile.FontFileIo
import app.futures.PendingFuture
import app.handlers.EventRouter
import app.channel.BeforeSendHook
import inapp.logging.InAppEventData
import app.logging.LottieLog
import app.lottie.LottieListener
import app.lottie.LottieTaskHolder
import app.prefs.PrefsWriter
import app.recorder.Event
import app.recorder.RecorderConfig
import app.recorder.RecorderState
import app.recorder.SourceHolder
import app.results.ResultUtils
import app.sdk.core.SdkWriter
import app.support.CallbackClickListener
import app.tasks.TaskCallback
import app.tracing.TraceTags
import app.typeface.TypefaceCompat
import app.video.MessageBuilder
import app.work.WorkerError
import androidx.camera.core.impl.M0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.work.CoroutineWorker
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil
import com.appsflyer.AFLogger
import com.google.firebase.messaging.E_2
import com.google.firebase.messaging.i_2
import io.flutter.plugin.platform.k_2
import io.sentry.internal.debugmeta.c_2
import android.content.Intent
import android.content.SharedPreferences
import android.os.Trace
import android.util.Log
import android.widget.Toast
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/** Runs one of several small tasks, selected by [kind], against [target]. */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {
    /**
     * The processor argument is not kept, so run() takes the kind 22 branch with the intent as
     * target.
     */
    constructor(processor: i_2, intent: Intent) : this(22, intent)
    /**
     * The flag is ignored.
     */
    constructor(router: TaskRouter, flag: Boolean) : this(9, router)

    /**
     * A target whose runtime type does not match the kind makes its cast throw ClassCastException
     * out of run().
     */
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as SphericalGLSurfaceView
                val surface = view.surface
                // Players drop the surface before the texture and surface are released below, so
                // no player is left rendering into a released Surface.
                if (surface != null) {
                    val listeners = view.videoSurfaceListeners as CopyOnWriteArrayList<MessageBuilder>
                    for (listener in listeners) {
                        listener.player.setVideoSurface(null)
                    }
                }
                val texture = view.surfaceTexture
                if (texture != null) {
                    texture.release()
                }
                if (surface != null) {
                    surface.release()
                }
                // Clearing both fields makes a later run of this branch skip the releases, so
                // nothing is released twice.
                view.surfaceTexture = null
                view.surface = null
            }
            1 -> {
                val data = target as InAppEventData
                data.emit(ActionEvent(ActionType.DISMISS))
            }
            2 -> {
                val holder = target as RecorderHolder
                val config = holder.config as RecorderConfig
                // A cancelled config ends the retry chain; otherwise setup is posted again to the
                // recorder's executor, reusing the same callback and session config.
                if (!config.cancelled) {
                    Logger2.log("Recorder", "Retry setupVideo #" + config.retryCount)
                    val state = config.recorder as RecorderState
                    state.executor().post(
                        MultiTaskRunnable(config, config.callback as TaskCallback, 28, config.sessionConfig as M0_2),
                        state.handler
                    )
                }
            }
            3 -> {
                (target as Event).dispatch()
            }
            4 -> {
                (target as SourceHolder).listener.onChanged(null)
            }
            5 -> {
                val handler = target as c_2
                val toast = handler.c as Toast?
                if (toast != null) {
                    toast.show()
                }
            }
            6 -> {
                val writer = target as SdkWriter
                // The callback hears true before draining starts; if that call throws, it hears
                // false and nothing is flushed.
                try {
                    writer.resultCallback.onResult(true)
                } catch (t: Throwable) {
                    writer.resultCallback.onResult(false)
                    return
                }
                // Drains queued entries one at a time into the gateway for this writer's id and
                // name; an empty queue, a null entry or any exception ends the loop, and entries
                // not yet polled stay queued.
                while (true) {
                    val queue = writer.pending
                    var configEntry: List<*>? = null
                    try {
                        if (queue.isEmpty()) break
                        configEntry = queue.poll() as List<*>?
                        if (configEntry == null) break
                        val frameTrace = SdkComponents.registry
                        val gateway = SdkComponents.forKeys(writer.configId, writer.configName)
                        gateway.flush(configEntry)
                    } catch (e: Throwable) {
                        break
                    }
                }
                writer.resultCallback.onResult(false)
            }
            7 -> {
                val holder = target as LottieTaskHolder
                val resultTask = holder.result
                // Nothing happens until a result exists; a non-null value goes to the success
                // listeners, otherwise the stored exception goes to the failure listeners.
                if (resultTask != null) {
                    val value = resultTask.value
                    if (value != null) {
                        // Iterating a copy lets a listener add or remove listeners from inside its
                        // callback without breaking the loop.
                        synchronized(holder) {
                            val successListeners = ArrayList(holder.successListeners)
                            for (listener in successListeners) {
                                (listener as LottieListener).onResult(value)
                            }
                        }
                    } else {
                        val exception = resultTask.exception
                        synchronized(holder) {
                            val listenersCopy = ArrayList(holder.failureListeners)
                            if (listenersCopy.isEmpty()) {
                                LottieLog.warning("Lottie encountered an error but no failure listener was added:", exception)
                            } else {
                                for (listener in listenersCopy) {
                                    (listener as LottieListener).onResult(exception)
                                }
                            }
                        }
                    }
                }
            }
            8 -> {
                val source = target as AudioSource
                val stateName = source.state
                // Branches on the ordinal, so reordering the state enum changes which branch runs;
                // ordinal 1 configures and releases, ordinal 2 only warns, and any other ordinal
                // does nothing.
                when (stateName.ordinal) {
                    1 -> {
                        source.setState(AudioState.CONFIGURED)
                        source.release()
                    }
                    2 -> {
                        val tag = "AudioSource"
                        val msg = "AudioSource is released. Calling stop() is a no-op."
                        Logger2.warn(tag, msg)
                    }
                }
            }
            9 -> {
                val router = target as TaskRouter
                router.javaClass
            }
            10 -> {
                val obj = target as EventRouter
                val source = obj.target as AudioSource
                // The stop flag is set even when the source is not STARTED and no recording is
                // stopped.
                source.stopRequested = true
                val state = source.state
                if (state == AudioState.STARTED) {
                    source.stopRecording()
                }
            }
            11 -> {
                val result = target as MethodResult
                result.error(null, "DATE_PARSE_ERROR", "Invalid date format. Expected YYYY-MM-DD.")
            }
            12 -> {
                loadEmojiMetadata()
            }
            13 -> {
                val control = target as CameraControl
                // Closing is requested only while the camera is PENDING_OPEN.
                if (control.camera.state == CameraState.PENDING_OPEN) {
                    control.camera.requestClose(false)
                }
            }
            14 -> {
                val holder = target as CameraHolder
                if ((holder.device as CameraDevice).state == CameraState.OPENED) {
                    (holder.device as CameraDevice).closeNow()
                }
            }
            15 -> {
                val future = target as PendingFuture
                future.cancel(true)
            }
            16 -> {
                val lifecycleOwner = target as ProcessLifecycleOwner
                val resumedCount = lifecycleOwner.resumedCounter
                val registry = lifecycleOwner.registry
                // ON_PAUSE is sent only when no activity is resumed, and ON_STOP only once a pause
                // has been sent and none is started. For example, resumed 0 and started 0 give
                // ON_PAUSE then ON_STOP, while resumed 1 with no earlier pause gives nothing.
                if (resumedCount == 0) {
                    lifecycleOwner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.stopSent = true
                }
            }
            17 -> {
                val worker = target as CoroutineWorker
                if (worker.future.value is WorkerError) {
                    worker.job.cancel(null)
                }
            }
            18 -> {
                val resultUtils = target as ResultUtils
                resultUtils.release()
            }
            19 -> {
                HVFacePreview.c(target as HVFacePreview)
            }
            20 -> {
                HyperSnapUIConfigUtil.b(target as HyperSnapUIConfigUtil)
            }
            21 -> {
                AFLogger.a(target as (Any?) -> Unit)
            }
            22 -> {
                i_2.a(target as Intent)
            }
            23 -> {
                val writer = target as PrefsWriter
                // Holding the queue's lock while joining keeps the stored string consistent with
                // the deque. Every entry is followed by the separator, so entries a and b with ","
                // give "a,b,", and commit() writes synchronously.
                synchronized(writer.queue) {
                    val editor = (writer.prefs as SharedPreferences).edit()
                    val key = writer.key as String
                    val builder = StringBuilder()
                    val deque = writer.queue as ArrayDeque<String>
                    for (entry in deque) {
                        builder.append(entry)
                        builder.append(writer.separator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            24 -> {
                val request = target as E_2
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.a.action + " finishing.")
                request.b.d(null)
            }
            25 -> {
                val task = target as DeferredTask
                val delegate = task.runnable
                // The delegate is cleared after it runs, so a second run does nothing; if it
                // throws, it stays set.
                if (delegate != null) {
                    delegate.run()
                    task.runnable = null
                }
            }
            26 -> {
                DeferredCleaner.cleanUp(target as DeferredCleaner)
            }
            27 -> {
                val acceptor = target as Acceptor
                acceptor.dispatch()
            }
            28 -> {
                val hook = target as BeforeSendHook
                hook.onBeforeSend()
            }
            else -> {
                // Any kind outside 0 to 28 lands here.
                val holder = target as k_2
                holder.g(false)
            }
        }
    }

    /**
     * Returns at once if the loader's callback is already null. A non-zero result code, a missing
     * typeface or an unmapped font file becomes an exception that reaches onError, and both the
     * success and failure paths call finish() afterwards.
     */
    private fun loadEmojiMetadata() {
        val loader = target as EmojiCompatLoader
        synchronized(loader.lock) {
            if (loader.callback == null) {
                return
            }
        }
        try {
            val result = loader.fetchFont()
            if (result.resultCode == 2) {
                synchronized(loader.lock) {
                }
            }
            // Any code other than 0 aborts the load; code 1, for example, gives "fetchFonts result
            // is not OK. (1)".
            if (result.resultCode != 0) {
                val message = "fetchFonts result is not OK. (" + result.resultCode + ")"
                throw RuntimeException(message)
            }
            // Each trace section is closed again, also when building fails.
            val metadata = try {
                val tag = TraceTags.level
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val configHolder = loader.config
                val loaderContext = loader.context
                val instance = TypefaceCompat.instance
                val compat = TraceNames.sectionName("TypefaceCompat.createFromFontInfo")
                Trace.beginSection(compat)
                val fontList = arrayOf(result)
                val typeface = try {
                    instance.createFromFontInfo(loaderContext, fontList, 0)
                } finally {
                    Trace.endSection()
                }
                // The font file is mapped separately from the typeface, and both must be present
                // to build the metadata repository.
                val buffer = FontFileIo.mapFontFile(loader.context, result.uri)
                if (buffer != null && typeface != null) {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    try {
                        val repo = CallbackClickListener.parse(buffer)
                        TaskManager(typeface, repo)
                    } finally {
                        Trace.endSection()
                    }
                } else {
                    throw RuntimeException("Unable to open file.")
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock after the unlocked fetch; if it is null by
            // then, the result is dropped.
            synchronized(loader.lock) {
                val callback = loader.callback
                callback?.onLoaded(metadata)
            }
            loader.finish()
        } catch (throwable: Throwable) {
            synchronized(loader.lock) {
                val callback = loader.callback
                callback?.onError(throwable)
            }
            loader.finish()
        }
    }
}
