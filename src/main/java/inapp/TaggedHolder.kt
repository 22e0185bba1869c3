/*
 * Holds one untyped payload whose meaning depends on the kind tag given at construction, and
 * serves many unrelated interfaces from it. Each method casts payload to the type that the
 * matching constructor stored, so a method called on an instance of the wrong kind fails with a
 * ClassCastException. The work covers JSON-to-collection conversion, camera image packaging,
 * stored push messages and notification ids in shared preferences, and push permission and opt-in
 * syncing. It also covers a compare-and-set load-state update, in-app re-rendering on orientation
 * change, a stack-based token parser, window-inset dispatch, barcode bounds and registration-token
 * parsing. The companion object also holds a lazily created shared instance.
 */
package inapp

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.j1_2
import androidx.appcompat.widget.m_2
import androidx.camera.core.impl.P0_2
import androidx.camera.core.impl.Q0_2
import androidx.camera.core.impl.S0
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.coordinatorlayout.widget.CoordinatorLayout
import attributelogs.AttributeLogs
import app.sorting.EventProperties
import callbacks.FutureCompletingCallback
import calls.CallResultFuture
import calls.CallWrapper
import calls.NetworkCall
import campaign.DisplayedCampaign
import campaignlogs.CampaignLogMessage
import capture.CameraImage
import capture.CaptureException
import capture.IndexedRunnable
import chains.ChainedFuture
import chains.FutureListener
import channels.DefaultCodec
import channels.PlatformChannel
import checks.StateChecks
import com.credeau.collectdevicedata.DataDeviceDataOutputCallback
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.CollapsingToolbarLayout
import conversion.ImageConversionException
import decoding.DecoderConfig
import defaultlogging.GlobalLog
import engine.MessageBus
import errors.UnexpectedBranchError
import exif.ExifData
import exifio.ExifReader
import fetcher.ContentFetcher
import fetcher.Fetcher
import flow.MutableState
import flow.StateFactory
import flowinternal.Symbols
import futures.FutureResolver
import futures.ResultCompleter
import handlers.IndexedCallHandler
import holder.ValueHolder
import inappcache.OrientationCache
import insets.InsetsCompat
import insets.InsetsListener
import io.sentry.w0_2
import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import jobs.SdkJob
import loader.ContentUriLoader
import loader.DelegatingLoader
import loader.Loader
import loader.LoaderConfig
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.UriFetcherFactory
import loadstate.FinalStatus
import loadstate.LoadStatus
import loadstate.RankedStatus
import loadstate.ReplaceableStatus
import loadstate.StatusDefaults
import logging.SdkLogger
import optin.OptInStore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import packet.ImagePacket
import plugin.ResultSink
import posting.ErrorRunnable
import posting.SuccessRunnable
import processing.ProcessingInput
import pushlogs.OptInLogMessage
import pushmessages.PushLogs
import pushtokens.PushTokenHandler
import pushutils.EventLogMessage
import pushutils.NotificationPermission
import readers.TokenValueReader
import remotecall.CompletionSource
import remotecall.RemoteCall
import runnables.PairRunnable
import sdk.SdkInstance
import sdkcore.CoreProvider
import sdkcore.SdkInstanceRegistry
import push.permission2.PermissionLogMessage
import shared.AppContextHolder
import shared.BarcodeData
import shared.CameraLog
import shared.JpegConversion
import streamloader.StreamLoader
import streams.CombinedStream
import streamsharing.SharingConfig
import streamsharing.SharingUseCase
import target.TargetOptions
import tasks.TaskContinuation
import textwatch.TextFieldController
import typing.TypeHolder
import videoencoder.EncoderSetup
import vision.ParcelWriter
import vision.ResultBinder
import vision.VisionClient
import vision.VisionServiceProxy
import visionrequest.RequestOptions

/**
 * kind selects the branch taken in build, onApplyWindowInsets and toString, and it decides which
 * payload type the kind-only constructor creates; the other constructors fix kind themselves.
 */
class TaggedHolder(val kind: Int, var payload: Any?) : LoaderFactory, UriFetcherFactory, FutureResolver, RemoteCall, P0_2, FutureListener, DataDeviceDataOutputCallback, m_2, InsetsListener, TypeHolder, j1_2, CallWrapper, TaskContinuation  {

    /**
     * Fills in a default payload for the given kind. Kind 12 keeps a null payload, so
     * getPreferences can fill it lazily. Any kind not listed gets a ConfigurationState whose
     * orientation is -1, which never equals a real Configuration orientation value.
     */
    constructor(kind: Int): this(kind, null) {
        when (kind) {
            3 -> payload = LoaderConfig(7)
            5 -> payload = ValueHolder(3)
            10 -> payload = ConcurrentHashMap<Any, Any>(16)
            12 -> {}
            // The state starts at StatusDefaults.initial, which updateState always replaces with
            // the first incoming status.
            13 -> payload = StateFactory.create(StatusDefaults.initial)

            16 -> payload = HashSet<Any>()
            21 -> payload = JSONObject()
            24 -> payload = ArrayList<Any>()
            25 -> {
                payload = io.sentry.util.d_2(
                    io.flutter.plugins.webviewflutter.E_2(19))
            }
            else -> { payload = ConfigurationState().apply { orientation = -1 } }
        }
    }
    /**
     * Kind 6 wraps the decoder config in a ValueHolder; build sends kind 6 to the StreamLoader
     * branch.
     */
    constructor(holder: DecoderConfig) : this(6, ValueHolder(holder, 14))
    /**
     * Validates and completes a mutable option set before a() and i() expose it: it rejects any
     * target class but SharingUseCase, marks the config as stream sharing, and ensures a target
     * name exists.
     */
    constructor(holder: androidx.camera.core.impl.n0_2) : this(14, holder) {
        // c throws IllegalArgumentException when the option is absent, and that case is treated
        // the same as an unset value.
        val targetClass = try {
            holder.c(TargetOptions.targetClass)
        } catch (e: IllegalArgumentException) {
            null
        } as Class<*>?
        if (targetClass != null && targetClass != SharingUseCase::class.java) {
            throw IllegalArgumentException(
                "Invalid target class configuration for $this: $targetClass"
            )
        }
        (payload as androidx.camera.core.impl.n0_2).y(
            Q0_2.D, S0.STREAM_SHARING
        )
        val options = payload as androidx.camera.core.impl.n0_2
        options.y(TargetOptions.targetClass, SharingUseCase::class.java)
        val targetName = try {
            options.c(TargetOptions.targetName)
        } catch (e: IllegalArgumentException) {
            null
        }
        // A name is generated only when none was set, so a caller-supplied name is kept. The
        // generated form is the canonical class name, a dash, then a random UUID.
        if (targetName == null) {
            var `val` = "${SharingUseCase::class.java.canonicalName}-${UUID.randomUUID()}"
            options.y(TargetOptions.targetName, `val`)
        }
    }
    constructor(holder: EditText) : this(19, TextFieldController(holder))
    constructor(holder: SdkInstance) : this(8, holder)
    /**
     * Registers a handler that receives this instance on the mouse-cursor platform channel; the
     * payload stays null.
     */
    constructor(holder: MessageBus) : this(7, null) {
        PlatformChannel(holder, "flutter/mousecursor", DefaultCodec.instance, null)
            .setHandler(IndexedCallHandler(9, this))
    }

    /**
     * Returns the same mutable option object, typed as the read-only interface.
     */
    override fun a(): androidx.camera.core.impl.m0_2 = payload as androidx.camera.core.impl.n0_2

    override fun d() = (payload as BarcodeData).rawValue

    companion object {

        var sharedInstance: TaggedHolder? = null

        /**
         * Creates the shared kind-12 instance on first call. Its null payload means the first
         * getPreferences call binds it to the shared preferences.
         */
        @JvmStatic
        fun getInstance(): TaggedHolder {
            if (sharedInstance == null) {
                sharedInstance = TaggedHolder(12)
            }
            return sharedInstance!!
        }

        var cachedInstance: TaggedHolder? = null

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObjectToMap(jsonObject: JSONObject): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            val keys = jsonObject.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                var value = jsonObject[key]
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                map[key] = value
            }
            return map
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToList(jsonArray: JSONArray): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            for (i in 0 until jsonArray.length()) {
                var value = jsonArray[i]
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                list.add(value)
            }
            return list
        }

        @JvmStatic
        @Throws(CaptureException::class)
        fun toJpegImage(img: ProcessingInput): ImagePacket {

            val imageProxy = img.packet
            val image = imageProxy.data as CameraImage
            val cropRect = imageProxy.cropRect
            val rotationDegrees = imageProxy.rotationDegrees
            val jpegImageData: ByteArray

            try {
                jpegImageData = JpegConversion.yuvToJpeg(
                    image,
                    cropRect,
                    img.jpegQuality,
                    imageProxy.rotationDegrees
                )
            } catch (e: ImageConversionException) {
                throw CaptureException("Failed to encode the image to JPEG.", e)
            }

            var exif: ExifData
            try {
                exif = ExifData(ExifReader(ByteArrayInputStream(jpegImageData)))
            } catch (e: IOException) {
                throw CaptureException("Failed to extract Exif from YUV-generated JPEG", e)
            }

            return ImagePacket(
                jpegImageData, exif,
                ImageFormat.JPEG,
                Size(
                    cropRect.width(),
                    cropRect.height()
                ),
                Rect(
                    0, 0, cropRect.width(), cropRect.height()
                ), rotationDegrees, Matrix(imageProxy.sensorToBufferTransform).apply {
                    // Shifts the sensor transform by the crop offset so sensor coordinates land in
                    // the cropped buffer. Example: for crop (100,50)-(740,530) the size is
                    // 640x480, the rect is (0,0,640,480), and the translation is (-100,-50).
                    postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
                }, imageProxy.captureResult
            )

        }
    }

    /**
     * Copies the JPEG bytes from plane 0. When the quirk is present, it trims any bytes before the
     * real image start. The packet takes its Exif from the input, and requireNonNull throws when
     * that Exif is absent.
     */
    fun buildImage(img: ProcessingInput, format: Int): ImagePacket {

        val imageProxy = img.packet
        val image = (imageProxy.data as CameraImage)
        var data: ByteArray

        // The payload is the ValueHolder from kind 5 or 6; a null value means no quirk, and the
        // bytes are copied unchanged.
        val incorrectJpegMetadataQuirk = (payload as ValueHolder).value as IncorrectJpegMetadataQuirk?
        if (incorrectJpegMetadataQuirk != null) {
            val buffer: ByteBuffer = image.getPlanes()[0].getBuffer()
            val capacity = buffer.capacity()
            data = ByteArray(capacity)
            buffer.rewind()
            buffer[data]

            // Walk the segments up to start-of-scan; if the walk breaks off, look for a later start-of-image marker
            var start = 0
            // Scanning starts at offset 2, just past the two-byte start-of-image marker.
            var searchIndex = 2
            var i = 2
            while (true) {
                if (i + 4 <= capacity && data[i] == 0xFF.toByte()) {
                    if (data[i + 1] != 0xDA.toByte()) {
                        // The two length bytes are big-endian and count themselves but not the FF
                        // and marker bytes, so the next marker sits at i + length + 2. Example: FF
                        // E1 00 10 at offset 2 moves i to 20.
                        val segmentLength = ((data[i + 2].toInt() and 0xFF) shl 8) or (data[i + 3].toInt() and 0xFF)
                        i += segmentLength + 2
                        continue
                    }
                } else {
                    // Reached when a marker is expected but missing or the buffer ends. The search
                    // scans forward from index 2 for an FF D8 pair; finding none sets start to -1
                    // and skips the copy, so data keeps the whole buffer.
                    while (true) {
                        val next = searchIndex + 1
                        if (next > capacity) {
                            start = -1
                            break
                        }
                        if (data[searchIndex] == 0xFF.toByte() && data[next] == 0xD8.toByte()) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }

                // When start-of-scan is reached directly, start stays 0, so only bytes past the
                // buffer limit are dropped. Otherwise, for example with start 12 and limit 5000,
                // 4988 bytes remain.
                data = Arrays.copyOfRange(
                    data,
                    start,
                    buffer.limit()
                )
                break
            }
        } else {
            val buffer: ByteBuffer = image.getPlanes()[0].getBuffer()
            data = ByteArray(buffer.capacity())
            // rewind makes the copy begin at index 0 regardless of any earlier reads of the
            // buffer.
            buffer.rewind()
            buffer[data]
        }
        return ImagePacket(
            data, Objects.requireNonNull(imageProxy.exif),
            format, imageProxy.size, imageProxy.cropRect, imageProxy.rotationDegrees,
            imageProxy.sensorToBufferTransform, imageProxy.captureResult
        )
    }
    /**
     * Chooses the conversion by image format. The finally block closes the camera image on every
     * path, including the exception for an unknown format, so callers must not touch the image
     * afterwards.
     */
    @Throws(Exception::class)
    fun processImage(img: Any): Any {

        val request = img as ProcessingInput
        val imageProxy = request.packet
        val format = imageProxy.format

        try {
            return when (format) {
                ImageFormat.YUV_420_888 -> toJpegImage(request)
                // JPEG and format 4101 both take the byte-copy path, with the format value passed
                // through into the packet.
                ImageFormat.JPEG, 4101 -> buildImage(request, format)
                else -> throw IllegalArgumentException(
                    "Unexpected format: " + format
                )
            }
        } finally {
            (imageProxy.data as CameraImage).close()
        }

    }
    /**
     * Removes the entry stored under the id, then removes "id," from the comma-terminated id list.
     * Example: "a,b,c," with id b becomes "a,c,". Each getPreferences call returns the same cached
     * preferences object.
     */
    fun removeNotificationId(id: String) {
        getPreferences().edit().remove(id).apply()
        val ids = getPreferences().getString("notification_ids", "")!!
        if (ids.isNotEmpty()) {
            val update = ids.replace("$id,", "")
            getPreferences().edit().putString("notification_ids", update).apply()
        }
    }
    /**
     * Picks the allowed or blocked event name, gathers the OS release, the source and optional
     * extras as attributes, and submits a TRACK_EVENT job to the instance's task handler. Every
     * throwable is logged and swallowed.
     */
    fun trackPermissionEvent(
        context: Context,
        hasAllPermission: Boolean,
        source: String,
        options: Bundle?,
    ) {
        val sdkInstance = payload as SdkInstance
        try {
            SdkLogger.print(sdkInstance.logger, 0, null, null, PushLogs.permissionEventStart, 7)
            val eventName = if (hasAllPermission) {
                "MOE_PUSH_PERMISSION_STATE_ALLOWED"
            } else {
                "MOE_PUSH_PERMISSION_STATE_BLOCKED"
            }
            SdkLogger.print(sdkInstance.logger, 0, null, null, EventLogMessage(eventName, 11), 7)
            SdkLogger.print(sdkInstance.logger, 0, null, null, PushLogs.permissionEventAttributes, 7)
            val attributes: EventProperties = EventProperties(6, false)
            attributes.add(Build.VERSION.RELEASE, "os_version")
            attributes.add(source, "source")
            // Calls from the settings source skip the Bundle extras even when a Bundle is given.
            if (source != "settings" && options != null) {
                options.keySet()?.forEach { attributes.add(options.get(it), it) }
            }
            // The event is queued on this instance.
            val instance: SdkInstance? = sdkInstance
            if (instance != null) {
                instance.taskHandler.submit(
                    SdkJob(
                        "TRACK_EVENT",
                        false,
                        IndexedRunnable(instance, context, eventName, attributes, 21)
                    )
                )
            }
        } catch (e: Throwable) {
            GlobalLog.print(1, e, null, PushLogs.permissionEventFailed, 4)
        }
    }

    // Keeps the pending state in step with the highest-ranked incoming status
    fun updateState(newState: LoadStatus) {
        var flow: MutableState
        var value: Any?
        var next: Any?
        do {
            // Compare-and-set retry loop: if another thread changes the value between the read and
            // compareAndSet, the loop re-reads and recomputes. A replaceable or initial status is
            // always replaced. A ranked status is replaced only by a strictly higher rank: current
            // rank 2 yields to 3 but not to 2. A final status is kept, and any other type throws.
            flow = payload as MutableState
            value = flow.value
            val current = value as LoadStatus
            next = current
            if (next !is ReplaceableStatus && next != StatusDefaults.initial) {
                if (next !is RankedStatus) {
                    if (next !is FinalStatus) {
                        throw UnexpectedBranchError(0)
                    }
                } else if (newState.rank > current.rank) {
                    next = newState
                }
            } else {
                next = newState
            }
            // Null is mapped to the flow's sentinel on both sides, so compareAndSet compares the
            // representation the flow stores.
            val nullValue = Symbols.nullValue
            if (value == null) {
                value = nullValue
            }
            if (next == null) {
                next = nullValue
            }
        } while (!flow.compareAndSet(value, next))
    }

    /**
     * Reacts only when the current activity is the one last recorded and its orientation differs
     * from the recorded one. It then optionally dismisses pending and current campaigns and queues
     * a re-render. Finally it records the activity and orientation so the next call compares
     * against them.
     */
    fun onConfigurationChanged(execute: Boolean) {
        GlobalLog.print(0, null, null, OrientationFlagLogMessage(this, execute, 1), 7)
        //In-App Orientation Change listener
        val currentActivity = ActivityTracker.getCurrentActivity() ?: return
        GlobalLog.print(0, null, null, OrientationLogMessage(this, 1), 7)

        val holder = payload as ConfigurationState

        if (currentActivity.javaClass.name == holder.activityName &&
            holder.orientation !=
            currentActivity.resources.configuration.orientation) {
            GlobalLog.print(0, null, null, OrientationLogMessage(this, 2), 7)
            GlobalLog.print(0, null, null, OrientationFlagLogMessage(this, execute, 0), 7)
            if (execute) {
                // If the registry has no instance, the loop breaks before the clear, so the
                // pending campaigns stay cached.
                val iterator = (OrientationCache.pendingCampaigns as Iterable<*>).iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        OrientationCache.pendingCampaigns.clear()
                        break
                    }
                    val inAppCampaign = iterator.next() as DisplayedCampaign
                    val sdkInstance = SdkInstanceRegistry.getInstance("YOUR_APP_ID") ?: break
                    SdkLogger.print(sdkInstance.logger, 0, null, null, CampaignLogMessage(
                        22,
                        this,
                        inAppCampaign
                    ),
                        7)
                    InAppComponentProvider.forInstance(sdkInstance).viewHandler.dismissForConfigurationChange(currentActivity, inAppCampaign)
                }
            }
            // The re-render job is queued whenever a current campaign and an instance exist, even
            // when execute is false; only the dismissal depends on execute.
            OrientationCache.currentCampaign?.let { campaign ->
                SdkInstanceRegistry.getInstance("YOUR_APP_ID")?.let { sdkInstance ->
                    if (execute) {
                        InAppComponentProvider.forInstance(sdkInstance).viewHandler.dismissForConfigurationChange(currentActivity, campaign)
                    }
                    sdkInstance.taskHandler.execute(
                        SdkJob(
                            "RE_RENDER_INAPP_ON_ORIENTATION_CHANGE",
                            false,
                            PairRunnable(25, currentActivity, sdkInstance)
                        )
                    )
                }
            }
        }

        try {
            holder.apply {
                activityName = currentActivity.javaClass.name
                orientation = currentActivity.resources.configuration.orientation
            }
            GlobalLog.print(0, null, null, OrientationLogMessage(this, 3), 7)
        } catch (t: Throwable) {
            GlobalLog.print(1, t, null, OrientationLogMessage(this, 4), 4)
            OrientationCache.currentCampaign = null
            OrientationCache.pendingCampaigns.clear()
        }

    }

    /**
     * Reads one token and dispatches on its ordinal, using the payload list as a stack. Ordinals 0
     * and 2 push an s0_2 or t0_2 container, 4 pushes a u0_2 key, 1 and 3 close a container through
     * hasRoot, 5 to 8 hand a value to addValue, and 9 stops. The method calls itself until a step
     * reports that the root is complete.
     */
    fun parseJsonToken(holder: w0_2) {
        val reader = holder.b as io.sentry.vendor.gson.stream.a_2
        var array: ArrayList<Any?> = payload as ArrayList<Any?>
        var finishParsing = false
        finishParsing = when (reader.l0().ordinal) {
            0 -> {
                reader.b()
                array.add(io.sentry.s0_2());
                false
            }
            1 -> {
                reader.j()
                hasRoot();
            }
            2 -> {
                holder.d()
                array.add(io.sentry.t0_2());
                false
            }
            3 -> {
                holder.f()
                hasRoot();
            }
            4 -> {
                array.add(io.sentry.u0_2(reader.c0()));
                false
            }
            5 -> addValue(io.sentry.o0_2(holder, 0));
            6 -> addValue(TokenValueReader(23, this, holder));
            7 -> addValue(io.sentry.o0_2(holder, 1));
            8 -> {
                reader.h0()
                addValue(io.flutter.plugins.webviewflutter.E_2(4));
            }
            9 -> true
            else -> false
        }
        if (!finishParsing) {
            parseJsonToken(holder)
        }
    }

    /**
     * Does nothing on an empty stack, so the pops in hasRoot and addValue never throw for
     * emptiness.
     */
    fun removeLast() {
        val holder = payload as ArrayList<*>
        if (holder.isEmpty()) return
        holder.removeAt(holder.size - 1)
    }

    /**
     * Attaches the completer once; checkState fails with the given message if one is already
     * attached. The returned string only describes the chained future.
     */
    override fun attachCompleter(connectionCallback: ResultCompleter): Any {
        val future = payload as ChainedFuture
        StateChecks.checkState("The result can only set once!", future.completer == null)
        future.completer = connectionCallback
        return "FutureChain[${future}]"
    }

    fun getState() = (payload as MutableState).value as LoadStatus

    /**
     * Returns the top of the stack, or null when the stack is empty.
     */
    fun peek(): io.sentry.r0_2? {
        val state = payload as ArrayList<*>
        return if (state.isEmpty()) null else state[state.size - 1] as io.sentry.r0_2
    }

    /**
     * Parses the JSON stored under id, adds a "to" entry holding the id, and wraps the result
     * under "message". Example: {"k":"v"} stored under m1 yields {message={k=v, to=m1}}. A missing
     * entry or malformed JSON yields null, and malformed JSON also prints a stack trace.
     */
    fun getStoredMessage(id: String): HashMap<String, Any>? {
        val token = getPreferences().getString(id, null)
        if (token != null) {
            try {
                val storredMessage = HashMap<String, Any>(1)
                val jsonObject =
                    JSONObject(token)
                val map = jsonObjectToMap(jsonObject)
                map["to"] = id
                storredMessage["message"] = map
                return storredMessage
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }
        }
        return null
    }

    /**
     * Runs when a container closes. If the stack holds one entry, that entry is the finished root
     * and the method returns true. Otherwise it pops the closed container and files its value in
     * the parent. Example: [map, key x, list] leaves [map] with map[x] set to the list's value.
     */
    private fun hasRoot(): Boolean {
        val state = payload as ArrayList<Any?>
        if (state.size == 1) {
            return true
        }

        // Rollup operations
        val podV = peek()
        removeLast();
        if (peek() is io.sentry.u0_2) {
            val keyHolder = peek() as io.sentry.u0_2
            removeLast();
            val mapHolder = peek() as io.sentry.t0_2?
            if (podV != null && mapHolder != null) {
                mapHolder.a[keyHolder.a] = podV.value
            }
        } else if (peek() is io.sentry.s0_2) {
            val listHolder = peek() as io.sentry.s0_2
            if (podV != null) listHolder.a.add(podV.value)
        }
        return false
    }

    /**
     * Files a value read from the holder. On an empty stack, a non-null value becomes the sole
     * root and the method returns true, which ends parsing. Under a key, the key is popped and the
     * value is stored in the map below; under a list, the value is appended. A null value on an
     * empty stack is dropped, and parsing goes on.
     */
    fun addValue(itemHolder: io.sentry.q0_2): Boolean {
        val podV = itemHolder.i()
        if (peek() == null && podV != null) {
            val newHolder = io.sentry.v0_2(podV);
            (payload as ArrayList<Any?>).add(newHolder);
            return true
        } else if (peek() is io.sentry.u0_2) {
            val keyHolder = peek() as io.sentry.u0_2
            removeLast();
            val mapHolder = peek() as io.sentry.t0_2
            mapHolder.a[keyHolder.a] = podV
        } else if (peek() is io.sentry.s0_2) {
            val listHolder = peek() as io.sentry.s0_2
            listHolder.a.add(podV)
        }
        return false
    }

    /**
     * Binds the payload to the app's preferences on first use; later calls return the same object.
     */
    fun getPreferences(): SharedPreferences {
        if ((payload) == null) (payload) = AppContextHolder.context.getSharedPreferences(
            "io.flutter.plugins.firebase.messaging",
            Context.MODE_PRIVATE
        )
        return payload as SharedPreferences
    }

    /**
     * Kind 20 keeps the insets only while the toolbar layout fits system windows, relayouts only
     * when the kept value changes, and returns consumed insets so the views below it receive none.
     * Other kinds run coordinator-layout handling, which does work only when the insets differ
     * from the last ones seen.
     */
    override fun onApplyWindowInsets(p0: View, p1: InsetsCompat): InsetsCompat {
        return when (kind) {
            20 -> {
                val holder = (payload as CollapsingToolbarLayout)
                val y: InsetsCompat? = if (holder.fitsSystemWindows) p1 else null

                if (holder.y != y) {
                    holder.y = y
                    holder.requestLayout()
                }

                p1.impl.consumeSystemWindowInsets()
            }
            else -> {
                val holder = (payload as CoordinatorLayout)
                var insets = p1
                if (holder.n != p1) {
                    holder.n = p1
                    // willNotDraw is cleared when there is a top inset or a background, so onDraw
                    // still runs in those cases.
                    val set = p1.getSystemWindowInsetTop() > 0
                    holder.o = set
                    holder.setWillNotDraw(!set && holder.background == null)

                    if (!insets.impl.isConsumed()) {
                        val childCount = holder.childCount
                        for (i in 0 until childCount) {
                            val child = holder.getChildAt(i)
                            if (child.fitsSystemWindows) {
                                val lp = child.layoutParams
                                    as androidx.coordinatorlayout.widget.c_2

                                // Only children that fit system windows and have a behavior take
                                // part, and they are visited in child order.
                                val behavior = lp.a
                                if (behavior != null) {
                                    // Each behavior gets the insets the ones before it left.
                                    insets = behavior.onApplyWindowInsets(holder, child, insets)
                                    // Stop once the insets have been consumed
                                    if (insets.impl.isConsumed()) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    holder.requestLayout()
                }
                insets
            }
        }
    }

    override fun getType() = payload as Type

    /**
     * Clears only the current campaign; the pending list is left untouched.
     */
    fun clearPending() {
        GlobalLog.print(0, null, null, OrientationLogMessage(this, 0), 7)
        OrientationCache.currentCampaign = null
    }

    /**
     * Writes the request options, a binder that completes the source, and a null string into the
     * parcel, then hands it to t. Parcel values are read back in the order they were written, so
     * this order matters.
     */
    override fun accept(p0: Any, p1: Any) {
        val source = p1 as CompletionSource
        val client: com.google.android.gms.common.internal.a_2 = p0 as VisionClient
        val h: RequestOptions = payload as RequestOptions
        val service: com.google.android.gms.internal.vision.a_2 = client.j() as VisionServiceProxy
        val callback = ResultBinder(0, source)
        val parcel = service.q()
        ParcelWriter.writeParcelable(parcel, h)
        parcel.writeStrongBinder(callback)
        parcel.writeString(null)
        service.t(parcel, 63)
    }

    /**
     * Any throwable from put is logged and swallowed, so a failed attribute is simply absent from
     * the JSON.
     */
    fun putAttribute(name: String, value: String) {
        try {
            (payload as JSONObject).put(name, value)
        } catch (e: Throwable) {
            GlobalLog.print(1, null, null, AttributeLogs.putFailed, 6)
        }
    }

    /**
     * Kind 3 delegates with its LoaderConfig, and kind 4 opens URIs through this instance's
     * openFile, so its payload must be a ContentResolver. All other kinds expect a ValueHolder
     * payload.
     */
    override fun build(registry: LoaderRegistry): Loader {
        return when (kind) {
            3 -> DelegatingLoader(1, payload as LoaderConfig)
            4 -> ContentUriLoader(this)
            else -> StreamLoader(payload as ValueHolder)
        }
    }

    override fun i(): Q0_2 {
        return SharingConfig(androidx.camera.core.impl.r0_2.u(payload as androidx.camera.core.impl.n0_2))
    }

    /**
     * Returns the future at once; the enqueued callback completes it later, when the call
     * finishes.
     */
    override fun adapt(call: NetworkCall): Any {
        val future = CallResultFuture(call)
        call.enqueue(FutureCompletingCallback(future))
        return future
    }

    /**
     * Computes the bounding box of the corner points from their minimum and maximum coordinates.
     * Example: (10,20), (50,18), (52,60) and (8,62) give Rect(8,18,52,62). Returns null when there
     * are no corner points.
     */
    override fun c(): Rect? {
        val holder = payload as BarcodeData
        if (holder.cornerPoints != null) {
            var leftPoint = Int.MAX_VALUE
            var rightPoint = Int.MIN_VALUE
            var topPoint = Int.MAX_VALUE
            var bottomPoint = Int.MIN_VALUE
            for (point in holder.cornerPoints) {
                leftPoint = Math.min(leftPoint, point.x)
                rightPoint = Math.max(rightPoint, point.x)
                topPoint = Math.min(topPoint, point.y)
                bottomPoint = Math.max(bottomPoint, point.y)
            }
            return Rect(leftPoint, topPoint, rightPoint, bottomPoint)
        }
        return null
    }

    override fun l(): Array<Point>? = (payload as BarcodeData).cornerPoints

    override fun k() = (payload as BarcodeData).format

    override fun g() = (payload as BarcodeData).valueType

    override fun openFile(uri: Uri): Fetcher {
        val contentResolver = payload as ContentResolver
        return ContentFetcher(contentResolver, uri, 1)
    }
    override fun onSuccess(p0: Any?) {
        val combinedStream: CombinedStream = p0 as CombinedStream
    }

    /**
     * Logs the failure, then tells the encoder setup that configuration failed.
     */
    override fun onFailure(p0: Throwable) {
        CameraLog.log("VideoEncoderSession", "VideoEncoder configuration failed.", p0)
        val videoEncoderInfo: EncoderSetup = payload as EncoderSetup
        videoEncoderInfo.onConfigureFailed()
    }

    /**
     * Posts to the main looper, so the result sink receives the result on the main thread whatever
     * thread called.
     */
    override fun onSuccess(p0: JSONObject) {
        Handler(Looper.getMainLooper()).post(SuccessRunnable(payload as ResultSink, p0, 1))
    }

    /**
     * Logs the error, then delivers it to the result sink on the main thread.
     */
    override fun onFailure(p0: String) {
        Log.e("GatorSDK", p0)
        Handler(Looper.getMainLooper()).post(ErrorRunnable(payload as ResultSink, p0, 1))
    }

    @Throws(IOException::class)
    override fun parseRegistrationToken(task: Task<*>): Any {

        val result = task.h() as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val token = result.getString("registration_id")
        if (token == null) {
            val token = result.getString("unregistered")
            when {
                token != null -> return token
                "RST" == result.getString("error") -> throw IOException("INSTANCE_ID_RESET")
                else -> {
                    val error = result.getString("error")
                    if (error != null) {
                        throw IOException(error)
                    }
                    val valueOf = result.toString()
                    Log.w("FirebaseInstanceId", "Unexpected response: $valueOf", Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
        }
        return token
    }
    /**
     * Saves through OptInStore only when no value was stored before or the stored value differs
     * from optIn. The permission event is tracked only when a previous value existed, so the very
     * first sync emits no event. Every throwable is logged.
     */
    fun syncOptIn(
        context: Context,
        optIn: Boolean,
        source: String,
        options: Bundle? = null,
        b: Boolean = false,
    ) {
        val sdkInstance = payload as SdkInstance
        try {
            SdkLogger.print(sdkInstance.logger, 0, null, null, OptInLogMessage(b, source, 3), 7)
            val previousValue = CoreProvider.getRepository(context, sdkInstance).getKeyValue("moe_push_opted")
            SdkLogger.print(sdkInstance.logger, 0, null, null, OptInLogMessage(optIn, previousValue, 4), 7)
            // toBoolean is true only for "true", ignoring case. Example: a stored "false" with
            // optIn true counts as a change.
            if (previousValue == null || previousValue.value.toBoolean() != optIn) {
                SdkLogger.print(sdkInstance.logger, 0, null, null, PushLogs.optInChanged, 7)
                OptInStore.save(context, payload as SdkInstance, b, 4)
                if (previousValue != null) {
                    trackPermissionEvent(context, optIn, source, options)
                }
            }
        } catch (e: Throwable) {
            SdkLogger.print(sdkInstance.logger, 1, e, null, PushLogs.optInSyncFailed, 4)
        }
    }
    /**
     * Syncs the opt-in state with source "settings", so no Bundle extras are attached. Only when
     * permission is granted does it create the token handler if needed and notify it; failures are
     * logged.
     */
    fun syncNotificationSettings(context: Context, b: Boolean) {
        try {
            val optIn = NotificationPermission.isGranted(context)
            SdkLogger.print((payload as SdkInstance).logger, 0, null, null, PermissionLogMessage(4, optIn), 7)
            syncOptIn(context, optIn, "settings", b = b)
            if (optIn) {
                if (PushTokenHandler.instance == null) {
                    // The null check is repeated inside the lock, so threads racing here create
                    // only one handler.
                    synchronized(PushTokenHandler::class.java) {
                        val current = PushTokenHandler.instance
                        PushTokenHandler.instance = current ?: PushTokenHandler()
                    }
                }
                PushTokenHandler.onPermissionGranted(context)
            }
        } catch (e: Throwable) {
            SdkLogger.print((payload as SdkInstance).logger, 1, e, null, PushLogs.settingsSyncFailed, 4)
        }
    }

    /**
     * Kind 21 prints the collected JSON attributes; every other kind uses the default object
     * string.
     */
    override fun toString()  = when (kind) {
        21 ->  (payload as JSONObject).toString()
        else -> { super.toString() }
    }

}
