/*
 * Implements many callback interfaces in one class and picks the behaviour for each call from the
 * integer kind, reading the captured values first and second, which each branch casts to the type
 * it expects. The future-building callbacks either schedule camera or video work or hand a surface
 * to a request, wire the given completer into that work, and return a text label. Other callbacks
 * build track-info lists, create components or version strings, turn Task outcomes into method
 * results, compare traced objects by identity, or forward to another helper. The class keeps no
 * state beyond its three constructor values. A kind paired with values of the wrong types fails
 * with ClassCastException at the first cast.
 */
package app.callbacks

import adapter.FutureAdapter
import adapters.FunctionAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Point
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Surface
import android.view.View
import androidx.camera.core.impl.A0_2
import androidx.camera.core.impl.P_2
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.i0_2
import androidx.camera.core.impl.o0_2
import app.channel.BeforeSendHook
import app.channel.ChannelError
import app.channel.TaskConsumer
import app.compat.MethodResult
import app.lifecycle.InsetsListener
import app.lifecycle.WindowInsetsData
import app.richpush.InAppViewHelper
import app.task.CameraTask
import app.task.LocationManagerHelper
import app.task.PendingSurfaceRequest
import app.task.ResultUtils
import app.task.TransformationInfo
import app.task.TransformationListener
import capture.CaptureListener
import capture.CaptureRunnable
import capture.CaptureState
import co.belrabex.hyperkyc.b2_2
import co.belrabex.hyperkyc.t5_2
import co.belrabex.hypersnapsdk.helpers.SaveBitmapAsync
import co.belrabex.hypersnapsdk.k_2
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback
import co.belrabex.hypersnapsdk.m_2
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import co.belrabex.hypersnapsdk.t1_2
import co.belrabex.hypersnapsdk.utils.StaticVideoAnalyzer
import collect.TrackList
import collect.TrackListFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.EnhancedIntentService
import components.ComponentFactory
import components.RegisteredComponent
import concurrent.CallbackToFutureAdapterCompleter
import concurrent.Completer
import container.ComponentContainer
import functions.CameraFunction
import futures.AsyncTransform
import futures.FutureChain
import futures.FutureUtils
import futures.ImmediateFuture
import gl.GlChecks
import gl.InputFormat
import io.sentry.U_2
import io.sentry.f0_2
import io.sentry.j1_2
import io.sentry.m1
import io.sentry.q0_2
import io.sentry.t2_2
import io.sentry.w0_2
import listenable.FutureResult
import media.TrackGroup
import platforminfo.LibraryVersion
import preview.TextureViewImpl
import processing.SnapshotRequest
import processing.SurfaceProcessor
import provider.CameraProviderImpl
import app.core3.ExecutorProvider
import support.Logger
import takepicture.CaptureNode
import takepicture.CaptureSession
import tasks.FaceResultCallback
import trackselection.LanguageTrackInfo
import trackselection.TrackSelectionContext
import trackselection.TrackSelectionFactory
import trackselection.VideoTrackInfo
import util.MathUtil
import versioning.VersionExtractor
import video.StreamListener
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared implementation of several callback interfaces.
 *
 * [kind] selects the behaviour; [first] and [second] hold the captured values.
 */
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Completer, h0_2,
    InsetsListener,
    TrackSelectionFactory,
    OnCompleteListener<Any?>,
    TransformationListener,
    AsyncTransform,
    ComponentFactory,
    APICompletionCallback,
    StaticVideoAnalyzer.VideoAnalysisCallback,
    FaceResultCallback,
    q0_2,
    j1_2,
    m1 {

    /**
     * Each kind wires the completer into different work and returns a label for it; the label is
     * returned at once, even though the work it names may finish later.
     */
    override fun getTraceName(completer: CallbackToFutureAdapterCompleter): Any? = when (kind) {
        1 -> {
            val callback = first as ResultUtils
            // The time is recorded on the calling thread before the task is queued. It is passed
            // to the task with the same executor and the completer.
            val submitTimeMs = SystemClock.elapsedRealtime()
            val context = second as Context
            val executor = callback.executor
            executor.execute(CameraTask(callback, context, executor, 1, completer, submitTimeMs))
            "CameraX initInternal"
        }

        3 -> {
            // The completer is stored in the AtomicReference so that whoever holds that reference
            // can finish it later. The label adds the request's hashCode so that different
            // requests get different labels.
            val request = first as PendingSurfaceRequest
            (second as AtomicReference<Any?>).set(completer)
            "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
        }

        14 -> {
            val provider = first as CameraProviderImpl
            val cameraX = second as ResultUtils
            // Holding provider.lock makes reading pendingFuture and chaining onto it one step for
            // all code that locks the same object.
            synchronized(provider.lock) {
                val chain = FutureChain.from(provider.pendingFuture)
                val initFunction = CameraFunction(9, cameraX)
                val asyncFunction = FunctionAdapter(12, initFunction)
                val executor = ExecutorProvider.direct()
                // Initialisation starts only after the pending future completes, and runs on the
                // direct executor. The callback added next gets the completer and cameraX, so the
                // outcome of initialisation can reach the completer.
                val initFuture = FutureUtils.transformAsync(chain, asyncFunction, executor)
                FutureUtils.addCallback(
                    initFuture,
                    io.sentry.internal.debugmeta.c_2(16, completer, cameraX),
                    ExecutorProvider.direct()
                )
            }
            "ProcessCameraProvider-initializeCameraX"
        }

        15 -> {
            // The completer's hashCode acts as the stream-update id. It is stored in the builder's
            // option map and also shown in hex in the label; for example, hashCode 255 gives
            // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
            val completerId: Int = completer.hashCode()
            val builder = second as A0_2
            (builder.b.g as o0_2).a.put("androidx.camera.video.VideoCapture.streamUpdate", completerId)
            // The listener and the cancellation runnable share this one flag, so a cancellation of
            // the completer is visible to the listener.
            val cancelled = AtomicBoolean(false)
            val listener = StreamListener(cancelled, completer, builder)
            completer.addCancellationListener(
                CaptureRunnable(cancelled, builder, 29, listener),
                ExecutorProvider.direct()
            )
            builder.b.b(listener)
            String.format(
                "%s[0x%x]",
                "androidx.camera.video.VideoCapture.streamUpdate",
                completer.hashCode()
            )
        }

        else -> {
            // Default branch: gives the Surface to the impl's current surface request, with a
            // TaskConsumer that wraps the completer as the result consumer.
            val impl = first as TextureViewImpl
            Logger.debug("TextureViewImpl", "Surface set on Preview.")
            val request = impl.surfaceRequest
            val executor = ExecutorProvider.direct()
            val consumer = TaskConsumer(6, completer)
            val surface = second as Surface
            request.provideSurface(surface, executor, consumer)
            "provideSurface[request=" + impl.surfaceRequest + " surface=" + surface + "]"
        }
    }

    /**
     * inProgress is cleared before the listener is called, so code run from onError already sees
     * the capture as finished.
     */
    fun onError(error: ChannelError) {
        (first as CaptureState).inProgress = false
        (second as CaptureListener).onError(error)
    }

    /**
     * Reads the JPEG quality and rotation from the first capture config and starts a snapshot with
     * them when the pipeline exists. An empty list throws IndexOutOfBoundsException at index 0.
     */
    override fun apply(input: Any?): FutureResult {
        val node = first as CaptureNode
        val captureConfigs = second as ArrayList<*>
        val qualityOptions = (captureConfigs[0] as P_2).b
        var jpegQualityValue: Any? = 100
        // When the option is absent and the lookup throws IllegalArgumentException, quality keeps
        // its default of 100. A lookup that returns null makes requireNonNull throw.
        try {
            jpegQualityValue = qualityOptions.c(P_2.j)
        } catch (e: IllegalArgumentException) {
        }
        val jpegQuality = Objects.requireNonNull(jpegQualityValue) as Int
        val rotationOptions = (captureConfigs[0] as P_2).b
        var rotationValue: Any? = 0
        // Rotation follows the same pattern with a default of 0 degrees.
        try {
            rotationValue = rotationOptions.c(P_2.i)
        } catch (e: IllegalArgumentException) {
        }
        val rotationDegrees = Objects.requireNonNull(rotationValue) as Int
        val pipeline = ((node.pipelineHolder as FunctionAdapter).target as CaptureSession).pipeline
        val result: FutureResult
        // With no pipeline, the failure comes back as an already-completed future holding the
        // exception, not as a thrown exception.
        if (pipeline != null) {
            val processor = pipeline.processor as SurfaceProcessor
            result = FutureUtils.nonCancellationPropagating(
                FutureAdapter.getFuture(SnapshotRequest(processor, jpegQuality, rotationDegrees))
            )
        } else {
            val e = Exception("Failed to take picture: pipeline is not ready.")
            result = ImmediateFuture(1, e)
        }
        return result
    }

    /**
     * Both kinds pass their helper to second's b and differ only in the helper type they cast to.
     */
    override fun b(proxy: i0_2) {
        when (kind) {
            2 -> {
                val helper = first as LocationManagerHelper
                (second as h0_2).b(helper)
            }

            else -> {
                val helper = first as InAppViewHelper
                (second as h0_2).b(helper)
            }
        }
    }

    override fun onTransformationUpdate(info: TransformationInfo) {
        val processor = first as SurfaceProcessor
        var format = InputFormat.DEFAULT
        // YUV is chosen only when both hold: the camera has a transform and the update asks for
        // YUV. Otherwise the format stays DEFAULT.
        if ((second as PendingSurfaceRequest).camera.hasTransform() && info.yuvRequested) {
            format = InputFormat.YUV
        }
        val renderer = processor.renderer
        // Both GL checks run before the renderer is touched, so an update from a thread other than
        // the GL thread, or before initialisation, is caught first.
        GlChecks.checkInitialized(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        // The program is rebuilt only when the format changes, so repeated updates with the same
        // format do nothing further.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.useProgramWithTexture(renderer.externalTextureId)
        }
    }

    override fun d(scope: U_2) {
        val gestureListener = first as io.sentry.android.core.internal.gestures.f_2
        // Adds a BeforeSendHook to the scope, built from the gesture listener, the scope itself
        // and the transaction in second.
        scope.t(BeforeSendHook(gestureListener, scope, 17, second as f0_2))
    }

    override fun onApplyInsets(view: View, insets: WindowInsetsData): WindowInsetsData =
        b2_2.a(first as b2_2, second as t5_2, view, insets)

    /**
     * Every branch compares with ===, so n() runs only when the transaction is the very same
     * instance as the stored one, not just an equal one.
     */
    override fun f(transaction: f0_2) {
        when (kind) {
            24 -> {
                val tracer = first as t2_2
                if (transaction === tracer) {
                    (second as U_2).n()
                }
            }

            25 -> if (transaction === first as f0_2) {
                (second as U_2).n()
            }

            else -> if (transaction === (first as io.sentry.android.core.internal.gestures.f_2).e) {
                (second as U_2).n()
            }
        }
    }

    override fun createTrackInfos(
        rendererIndex: Int,
        group: TrackGroup,
        supports: IntArray
    ): TrackList {
        // Kind 7 builds video track infos that record whether each format fits the viewport limit;
        // any other kind builds language track infos.
        when (kind) {
            7 -> {
                // The mixed-MIME-type support for this renderer is looked up by rendererIndex in
                // the captured array.
                val mixedMimeTypeSupport = (second as IntArray)[rendererIndex]
                val params = first as TrackSelectionContext
                val viewportWidth = params.viewportWidth
                val viewportHeight = params.viewportHeight
                // Smallest pixel count among formats that still cover the viewport (within 2%).
                var maxPixelCount = Int.MAX_VALUE
                // If either viewport size is Int.MAX_VALUE, no limit is computed, and every track
                // counts as within the viewport further down.
                if (viewportWidth != Int.MAX_VALUE && viewportHeight != Int.MAX_VALUE) {
                    for (i in 0 until group.length) {
                        val format = group.formats[i]
                        val width = format.width
                        if (width > 0) {
                            val height = format.height
                            if (height > 0) {
                                val targetHeight: Int
                                val targetWidth: Int
                                // The viewport is swapped when it may rotate and the format's
                                // orientation (landscape or portrait) differs from the viewport's.
                                if (params.viewportOrientationMayChange &&
                                    (width > height) != (viewportWidth > viewportHeight)
                                ) {
                                    targetHeight = viewportWidth
                                    targetWidth = viewportHeight
                                } else {
                                    targetWidth = viewportWidth
                                    targetHeight = viewportHeight
                                }
                                // These two products compare aspect ratios without division. The
                                // point is then the smallest size with the format's aspect ratio
                                // that covers the target. For example, for a 3840x2160 format and
                                // a 1920x1080 target, both products are 4147200, so the point is
                                // (1920, ceil(4147200/3840)=1080).
                                val scaledWidth = width * targetHeight
                                val scaledHeight = height * targetWidth
                                val point: Point
                                if (scaledWidth >= scaledHeight) {
                                    point = Point(targetWidth, MathUtil.ceilDivide(scaledHeight, width))
                                } else {
                                    point = Point(MathUtil.ceilDivide(scaledWidth, height), targetHeight)
                                }
                                val formatWidth = format.width
                                val pixelCount = formatWidth * height
                                // A 2% shortfall is allowed: against a point of 1920x1080, widths
                                // from (1920*0.98).toInt()=1881 and heights from 1058 pass. In the
                                // example above, 3840x2160 passes with 8294400 pixels, while a
                                // 1280x720 format would not.
                                if (formatWidth >= (point.x * 0.98f).toInt() &&
                                    height >= (point.y * 0.98f).toInt() &&
                                    pixelCount < maxPixelCount
                                ) {
                                    maxPixelCount = pixelCount
                                }
                            }
                        }
                    }
                }
                val builder = TrackListFactory.builder()
                for (i in 0 until group.length) {
                    val pixelCount = group.formats[i].pixelCount()
                    // With a limit set, a format whose pixelCount() is -1 is counted as not within
                    // the viewport.
                    val withinViewport = maxPixelCount == Int.MAX_VALUE ||
                        pixelCount != -1 && pixelCount <= maxPixelCount
                    val support = supports[i]
                    builder.add(
                        VideoTrackInfo(rendererIndex, group, i, params, support, mixedMimeTypeSupport, withinViewport)
                    )
                }
                return builder.build()
            }

            else -> {
                // The casts run inside the loop, so an empty group returns an empty list without
                // checking first or second.
                val builder = TrackListFactory.builder()
                for (i in 0 until group.length) {
                    val support = supports[i]
                    val params = first as TrackSelectionContext
                    val language = second as String
                    builder.add(LanguageTrackInfo(rendererIndex, group, i, params, support, language))
                }
                return builder.build()
            }
        }
    }

    /**
     * Tries I(), then H(), then U() on the reader's b. Each fallback runs only when the call
     * before it throws, and an exception from U() reaches the caller.
     */
    override fun i(): Any? {
        val reader = second as w0_2
        return try {
            (reader.b as io.sentry.vendor.gson.stream.a_2).I()
        } catch (err: Exception) {
            try {
                (reader.b as io.sentry.vendor.gson.stream.a_2).H()
            } catch (err1: Exception) {
                (reader.b as io.sentry.vendor.gson.stream.a_2).U()
            }
        }
    }

    override fun create(container: ComponentContainer): Any? {
        when (kind) {
            16 -> {
                val context = container.get(Context::class.java) as Context
                val value: String
                // The value for the LibraryVersion depends on the kind of the VersionExtractor; an
                // empty string stands for "not available" in every case.
                when ((second as VersionExtractor).kind) {
                    2 -> {
                        val applicationInfo: ApplicationInfo? = context.applicationInfo
                        value = if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }

                    3 -> {
                        val applicationInfo: ApplicationInfo? = context.applicationInfo
                        // minSdkVersion is read only on API 24 and above; on older versions the
                        // value is empty.
                        value = if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) applicationInfo.minSdkVersion.toString() else ""
                    }

                    4 -> {
                        // The checks run in order, so the first matching feature wins. "embedded"
                        // is checked only on API 26 and above, and no match gives an empty string.
                        val sdk = Build.VERSION.SDK_INT
                        value = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (sdk >= 26 &&
                            context.packageManager.hasSystemFeature("android.hardware.type.embedded")
                        ) {
                            "embedded"
                        } else {
                            ""
                        }
                    }

                    else -> {
                        // A null installer name, as for an app with no recorded installer, gives
                        // an empty string. A name that is present goes through
                        // FirebaseCommonRegistrar.a.
                        val installerPackageName: String? =
                            context.packageManager.getInstallerPackageName(context.packageName)
                        value = if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }
                return LibraryVersion(first as String, value)
            }

            else -> {
                val tag = first as String
                val component = second as RegisteredComponent
                // The finally block ends the trace section even when the factory throws, so every
                // Trace.beginSection has a matching Trace.endSection on the same thread.
                try {
                    Trace.beginSection(tag)
                    return component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    /**
     * Removes the key from the deduplicator's map and returns the task it was given unchanged, so
     * the continuation gives the same result.
     */
    override fun removeTaskPair(task: Task<*>): Any? {
        val deduplicator = first as com.google.firebase.messaging.h_2
        val key = second as String
        // Locking the deduplicator object makes this removal wait for other code that locks the
        // same object. Removing a key that is not in the map does nothing.
        synchronized(deduplicator) {
            (deduplicator.b as androidx.collection.f_2<String, *>).remove(key)
            return task
        }
    }

    override fun onAnalysisComplete(success: Boolean) {
        t1_2.o(first as t1_2, second as SaveBitmapAsync, success)
    }

    /**
     * Kinds 9 and 11 differ only in the error code string passed to result.error. The default kind
     * passes the captured Intent to the service's a.
     */
    override fun onComplete(task: Task<Any?>) {
        var message: String? = null
        when (kind) {
            9 -> {
                val successful = task.isSuccessful
                val result = second as MethodResult
                // On success the task's result is passed on as it is. On failure, details always
                // gets code "unknown", and its message is the exception's message or a fixed
                // fallback text.
                if (successful) {
                    result.success(task.result)
                } else {
                    val exception: Throwable? = task.exception
                    // message stays null when the task has no exception, so result.error then gets
                    // a null message.
                    if (exception != null) {
                        message = exception.message
                    }
                    val details = HashMap<String, Any?>()
                    details["code"] = "unknown"
                    if (exception != null) {
                        details["message"] = exception.message
                    } else {
                        details["message"] = "An unknown error has occurred."
                    }
                    result.error(details, "firebase_app_installations", message)
                }
            }

            11 -> {
                val successful = task.isSuccessful
                val result = second as MethodResult
                if (successful) {
                    result.success(task.result)
                } else {
                    val exception: Throwable? = task.exception
                    if (exception != null) {
                        message = exception.message
                    }
                    val details = HashMap<String, Any?>()
                    details["code"] = "unknown"
                    if (exception != null) {
                        details["message"] = exception.message
                    } else {
                        details["message"] = "An unknown error has occurred."
                    }
                    result.error(details, "firebase_messaging", message)
                }
            }

            else -> (first as EnhancedIntentService).a(second as Intent)
        }
    }

    /**
     * Passes both arguments, with the two captured values, to m_2.a without changing them.
     */
    override fun onResult(e: HVError?, response: HVResponse?) {
        m_2.a(first as m_2, second as k_2, e, response)
    }
}
