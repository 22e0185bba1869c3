package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import co.belrabex.hypersnapsdk.objects.HVError
import java.io.File
import java.util.Timer
import kotlin.concurrent.thread
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's screen recorder: what the screen shows (the current activity's window, drawn every
 * [FRAME_INTERVAL_MS] at [targetWidth] pixels wide) and what the microphone hears
 * ([uploadContext]), encoded into an MP4 file by [ScreenEncoder]. One recording at a time runs
 * ([instance]): a workflow's session recording, or a video statement's own.
 */
class ScreenRecorder {
    /** Where a session recording is uploaded, and whether the user reviews it first. */
    var uploadUrl: String? = null
    var uploadRecordingInAppReview = false

    /** The recording's file (complete once the recording has stopped). */
    var filePath: String? = null
    var outputFile: File? = null

    /** Hears the recording's file once it is written (null when nothing was recorded). */
    var mCallback: ((File?) -> Unit)? = null
    var activityLifecycleListener: Application.ActivityLifecycleCallbacks? = null
    var isCancelled = false

    /** The microphone while recording. */
    var uploadContext: AudioCapture? = null

    lateinit var currentWindow: Window
    var targetWidth = TARGET_WIDTH
    var targetHeight = 0
    private var encoder: ScreenEncoder? = null
    private var timer: Timer? = null
    private var stopCallback: SessionStopCallback? = null

    val isRecording: Boolean
        get() = encoder != null

    /**
     * Starts recording what [activity] (and each activity after it) shows, and the microphone,
     * into [output]; [callback] gets the file once the recording is stopped.
     */
    fun startRecording(activity: Activity, output: File, callback: (File?) -> Unit) {
        logD("startRecording() called with: output = $output")
        output.parentFile?.mkdirs()
        filePath = output.absolutePath
        mCallback = callback
        currentWindow = activity.window
        val application = activity.application
        val listener = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentWindow = activity.window
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }
        activityLifecycleListener = listener
        application.registerActivityLifecycleCallbacks(listener)
        // The microphone is recorded when the app may.
        val pcm = File(output.parentFile, output.nameWithoutExtension + ".pcm")
        val audio = if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED) AudioCapture(pcm) else null
        uploadContext = audio
        encoder = ScreenEncoder(output, pcm, SessionRecordingCallback(this, application) { stopCallback?.onSessionFinish() })
        audio?.start()
        timer = Timer("ScreenRecorder", true).apply {
            scheduleAtFixedRate(WindowLayoutTask(this@ScreenRecorder), 0, FRAME_INTERVAL_MS)
        }
    }

    /** Takes a frame of [view] (drawn on the main thread). */
    @OptIn(DelicateCoroutinesApi::class)
    fun processFrame(view: View) {
        GlobalScope.launch { ViewToBitmapCoroutine(view, this@ScreenRecorder)(this) }
    }

    fun addFrame(bitmap: Bitmap) {
        encoder?.addFrame(bitmap, System.nanoTime() / 1000)
    }

    /** Stops the recording; the file is written on a thread of its own, then [mCallback] gets it. */
    fun stopRecording(callback: SessionStopCallback) {
        logD("stopRecording() called")
        val encoder = encoder
        if (encoder == null) {
            // Nothing is recording: there is nothing to stop.
            callback.onSessionFinish()
            return
        }
        stopCallback = callback
        thread(name = "ScreenEncoder") {
            runCatching { encoder.stop() }.onFailure {
                logE("stopRecording() failed", it)
                callback.onSessionFailure(HVError(2, it.message))
            }
        }
    }

    /** The input ends: no more frames, and the microphone is closed. */
    fun finishRecording(callback: (HVError?, Uri?) -> Unit) {
        timer?.cancel()
        timer = null
        uploadContext?.stop()
        uploadContext = null
        encoder = null
        callback(null, filePath?.let { Uri.fromFile(File(it)) })
    }

    /** A cancelled recording: its file is deleted, and the recorder is reset unless a new one was handed out. */
    fun discardRecording() {
        outputFile = null
        filePath?.let { File(it).delete(); if (current === this) FileDeletedCallback(File(it)) }
    }

    /** Ends the recording without keeping it: once written, its file is discarded. */
    fun cancelRecording() {
        isCancelled = true
        stopRecording(object : SessionStopCallback {
            override fun onSessionFinish() {}

            override fun onSessionFailure(error: HVError) {}
        })
    }

    interface SessionStopCallback {
        fun onSessionFinish()

        fun onSessionFailure(error: HVError)
    }

    companion object {
        const val TARGET_WIDTH = 240
        const val FRAME_INTERVAL_MS = 200L

        @Volatile
        private var current = ScreenRecorder()

        /** The recorder; a cancelled one (its file still being discarded) is never handed out again. */
        val instance: ScreenRecorder
            @JvmName("current") get() {
                if (current.isCancelled) clear()
                return current
            }

        @JvmStatic
        fun getInstance(): ScreenRecorder = instance

        /** A new recorder for the next recording (the last one's file has been taken). */
        @JvmStatic
        fun clear() {
            current = ScreenRecorder()
        }
    }
}
