/*
 * One object implements many callback interfaces at once, and the integer kind fixed at
 * construction decides which branch of a shared method runs and what type delegate is cast to.
 * Each call reads only kind and delegate and keeps no other state, so several calls on one
 * instance cannot affect each other. Kind has to match the delegate's real type, or the cast
 * throws ClassCastException. matches, indexForTime, create, createSelections, handleResponse and
 * onSensorCallback ignore kind and use delegate directly.
 */
package adapters

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import audio.AudioSource
import buffers.BufferCallback
import app.task.CameraFrame
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hyperkyc.utils.WebViewPermissionHandler
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.utils.BarcodeAnalyzer
import collect.TrackList
import collect.TrackListFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.C_2
import com.google.firebase.messaging.E_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.z_2
import concurrent.FutureCompleter
import concurrent.SurfaceRequestHandler
import app.core3.ExecutorProvider
import face.FaceCallback
import face.FaceResultCallback
import functions.ResultCallback
import future.PendingFuture
import authorization.AuthorizationCallback
import app.engine.ImageFetcher
import java.io.IOException
import java.util.concurrent.ScheduledFuture
import media.MediaTrack
import media.MediaTrackSink
import okhttp3.Call
import okhttp3.EventListener
import preview.TextureViewImpl
import result.LoadResult
import result.ResultHandler
import selection.TrackSelection
import selection.TrackSelectionContext
import selection.TrackSelectionFactory
import sources.SourceCallback
import app.dispatch2.DispatchRunnable
import app.dispatch2.SettableFuture
import app.dispatch2.SurfaceOutput
import tracks.TrackGroup
import util.BuildInfo

/**
 * One callback object serving many interfaces; [kind] selects which target in [delegate] a call is routed to.
 */
class HyperKycCallbacks(
    val kind: Int,
    val delegate: Any,
) : OnCompleteListener<Any?>, EventListener.Factory, TrackSelectionFactory, ResultHandler, SurfaceRequestHandler,
    SourceCallback, BufferCallback, MediaTrackSink, ResultCallback, FaceCallback,
    FaceResultCallback {

    /**
     * Either stores the completer on the delegate or passes it to a DispatchRunnable run on an
     * executor, and returns a string that describes the pending operation.
     */
    override fun attach(completer: FutureCompleter?): Any? {
        when (kind) {
            5 -> {
                val settableFuture = delegate as SettableFuture<Any?>
                settableFuture.completer = completer
                return "SettableFuture hashCode: " + settableFuture.hashCode()
            }
            6 -> {
                val surfaceOutput = delegate as SurfaceOutput
                surfaceOutput.closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            15 -> {
                val audioSource = delegate as AudioSource
                // The completer is handed to a runnable on the audio source's own executor instead
                // of being completed here, so it completes later on that executor's thread.
                audioSource.executor.execute(DispatchRunnable(21, audioSource, completer))
                return "AudioSource-release"
            }
            16 -> {
                val imageFetcher = delegate as ImageFetcher
                ExecutorProvider.executor().execute(DispatchRunnable(27, imageFetcher, completer))
                // Because uptimeMillis is part of it, each call returns a different description
                // for the same fetcher.
                return "" + imageFetcher + " [fetch@" + SystemClock.uptimeMillis() + "]"
            }
            else -> {
                // Any kind other than 5, 6, 15 or 16 ends up here, so the delegate must be a
                // TextureViewImpl.
                val textureViewImpl = delegate as TextureViewImpl
                textureViewImpl.nextFrameCompleter.set(completer)
                return "textureViewImpl_waitForNextFrame"
            }
        }
    }

    /**
     * Kinds 3 and 4 pass a LoadResult and kinds 7, 8 and 9 pass a Boolean to static handlers.
     * Every other kind is treated as an HKConfigLoadingActivity receiving a LoadResult.
     */
    override fun onResult(obj: Any?) {
        when (kind) {
            3 -> HKMainActivity.a(delegate as HKMainActivity, obj as LoadResult?)
            4 -> WorkflowLoadingActivity.a(delegate as WorkflowLoadingActivity, obj as LoadResult?)
            7 -> co.belrabex.hyperkyc.ui.nfc.a_2.a(delegate as co.belrabex.hyperkyc.ui.nfc.a_2, obj as Boolean?)
            8 -> co.belrabex.hyperkyc.ui.nfc.f_2.a(delegate as co.belrabex.hyperkyc.ui.nfc.f_2, obj as Boolean?)
            9 -> WebViewPermissionHandler.a(delegate as WebViewPermissionHandler, obj as Boolean?)
            else -> HKConfigLoadingActivity.a(delegate as HKConfigLoadingActivity, obj as LoadResult?)
        }
    }

    override fun apply(obj: Any?): PendingFuture? =
        when (kind) {
            // Only kind 12 takes this branch, and every other kind is sent to the else branch.
            12 -> (delegate as AuthorizationCallback).invoke(obj) as PendingFuture?
            else -> (delegate as androidx.camera.view.a_2).d.l()
        }

    /**
     * Returns true when the view is an instance of at least one class in the array. An empty array
     * gives false, and a null element throws because of the !!.
     */
    override fun matches(view: View?): Boolean =
        (delegate as Array<Class<*>?>).any { it!!.isInstance(view) }

    // Converts a time in microseconds to a unit index, clamped to the valid range.
    override fun indexForTime(time: Long): Long {
        val mediaTrack = delegate as MediaTrack
        // The product is computed before the division, so precision is kept. For example, 44100
        // units per second at 500000 microseconds gives 22050, which is then clamped to the range
        // 0 to unitCount minus 1.
        return BuildInfo.constrain((mediaTrack.unitsPerSecond * time) / 1000000, 0L, mediaTrack.unitCount - 1)
    }

    override fun create(call: Call): EventListener =
        delegate as EventListener

    /**
     * Builds one TrackSelection per track in the group. flags is indexed by trackIndex, so it
     * needs at least trackGroup.length entries.
     */
    override fun createSelections(groupIndex: Int, trackGroup: TrackGroup, flags: IntArray): TrackList {
        val builder = TrackListFactory.builder()
        for (trackIndex in 0 until trackGroup.length) {
            builder.add(
                TrackSelection(groupIndex, trackGroup, trackIndex, delegate as TrackSelectionContext?, flags[trackIndex])
            )
        }
        return builder.build()
    }

    @Throws(IOException::class)
    override fun handleResponse(task: Task<*>): Any? {
        // A null result means no Bundle arrived and is reported as SERVICE_NOT_AVAILABLE.
        val result: Any? = task.h()
        val bundle = result as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        var token = bundle.getString("registration_id")
        if (token != null) {
            return token
        }
        // When there is no registration_id, the unregistered value is returned in its place.
        token = bundle.getString("unregistered")
        if (token != null) {
            return token
        }
        val error = bundle.getString("error")
        // The error value RST is mapped to INSTANCE_ID_RESET, and any other error text becomes the
        // exception message unchanged.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        return if (error != null) {
            throw IOException(error)
        } else {
            // The bundle held neither a token nor an error. It is logged with a stack trace and
            // reported as SERVICE_NOT_AVAILABLE.
            Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                // Loads the pending call registry before the result is delivered.
                CallRegistry.calls
                // A failed task forwards its exception to reject, so that callback must expect a
                // possibly null throwable.
                val successCallback = delegate as SuccessCallback?
                if (task.isSuccessful) {
                    successCallback!!.resolve(task.result)
                } else {
                    successCallback!!.reject(task.exception)
                }
            }
            21 -> BarcodeAnalyzer.b(delegate as CameraFrame?, task)
            24 -> C_2.b(delegate as Intent?)
            25 -> (delegate as E_2).b.d(null)
            else -> (delegate as ScheduledFuture<*>?)!!.cancel(false)
        }
    }

    /**
     * kind is not checked here, so the delegate must always be an HVFacePreview.
     */
    override fun onSensorCallback() {
        HVFacePreview.d(delegate as HVFacePreview)
    }

    override fun onSuccess(obj: Any?) =
        when (kind) {
            20 -> BarcodeAnalyzer.d(delegate as BarcodeAnalyzer?, obj as List<Nothing>?)
            else -> {
                val value = obj as z_2
                // value.f() is called only when d() on the delegate's f field returns true.
                if ((delegate as FirebaseMessaging).f.d()) {
                    value.f()
                }
            }
        }
}
