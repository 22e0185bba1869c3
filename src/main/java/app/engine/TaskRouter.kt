/*
 * Keeps an int kind plus two untyped slots, primary and secondary, and implements many callback
 * and factory interfaces on that one type. Each constructor fixes kind and fills the slots with
 * the objects one group of methods needs, and each method simply casts the slots to the types it
 * expects. The groups cover preference storage, camera use-case state, campaign-trigger JSON
 * parsed into and rebuilt from EventNode graphs, audio buffer filling, RTSP response handling,
 * digest caching, codec adapter creation, platform-channel replies and window insets. A method
 * must only be called on an instance built by the matching constructor, otherwise its casts fail
 * with ClassCastException.
 */
package app.engine

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcel
import android.os.Trace
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.r1_2
import androidx.camera.core.impl.E0
import androidx.camera.core.impl.F0_2
import androidx.camera.core.impl.O0_2
import androidx.camera.core.impl.Q0_2
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import apiclient.ApiClient
import apioptions.ApiOptions
import audio.AudioDefaults
import audio.AudioSource
import audio.AudioStreamException
import audio.AudioStreamReader
import audiobuffer.BufferProvider
import audiobuffer.InputBuffer
import audiospec.AudioSpec
import availability.AvailabilityChecker
import bitmapcodec.BitmapEncoder
import bitmapcodec.BitmapResource
import bitmappool.BitmapPool
import bridge.CallbackBridge
import channels.ChannelReply
import channels.JsonCallCodec
import channels.MessageCodec
import channels.PlatformMethodChannel
import com.google.android.gms.tasks.Task
import common.DigestContainer
import common.SetupResult
import common.SynchronousBufferEnqueuer
import config.MapBuilder
import coreservices.ServiceProvider
import digest.DigestFactory
import evaluation.ArrayMessage
import evaluation.EvaluatorMessage
import evaluation.EvaluatorNote
import evaluation.JsonMessage
import evaluation.MergeMessage
import evaluation.NodeSetMessage
import extractor.DiscardingTrackOutput
import extractor.TrackOutput
import factorypools.PoolFactory
import filterlog.OperatorMessage
import futures.FutureCallback
import glide.EncodeStrategy
import glide.Key
import glide.Options
import glide.ResourceEncoder
import glidecache.HexEncoding
import glidecache.SizedCache
import glideresource.Resource
import gmscallbacks.ResultListener
import gmscommon.ArgChecks
import gmsmodel.RequestData
import gmstasks.ListenerHandle
import gmstasks.TaskContinuation
import helpers.DbUtil
import helpers.ErrorWrapper
import helpers.Logger
import immutable.FrozenList
import immutable.ListBuilder
import insets.InsetValues
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Objects
import java.util.Stack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import logcore.ResultMessage
import logdispatch.LogDispatch
import logging.SdkLogger
import mediacodec.AsyncCodecAdapter
import mediacodec.BufferEnqueuer
import mediacodec.CodecAdapterFactory
import mediacodec.CodecCallback
import mediacodec.CodecConfiguration
import mediacodec.HandlerThreadSupplier
import mediaformat.MimeTypes
import mediaformat.ParserException
import mediaformat.PlayerUpdate
import mediautil.MediaChecks
import mediautil.MediaUtil
import messaging.BinaryMessenger
import messaging.BinaryReply
import messenger.DirectExecutor
import messenger.MessengerRpc
import messenger.RpcContinuation
import metadata.EventMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parceling.ParcelWriter
import phenotype.FlagReader
import pigeon.MessageResult
import pigeon.ResponseMessage
import platformchannel.IconBrightness
import platformchannel.NavigationItem
import platformchannel.SystemUiMode
import platforminfo.PlatformInfo
import pools.ObjectPool
import preconditions.StateChecks
import preconditions.ValueSupplier
import remoteapi.ApiClientImpl
import remoteapi.ApiKeyHandle
import remoteapi.ApiService
import remoteapi.ParcelHelper
import remoteclient.ApiHandle
import remoteclient.RemoteClient
import remoteclient.RemoteService
import remoteclient.RequestParams
import remoteclient.ResultCallback
import requestinfo.RequestInfo
import requestlog.RequestNote
import rtsp.KeepAliveMonitor
import rtsp.LoadInfo
import rtsp.DataLoadable
import rtsp.MediaDescription
import rtsp.MediaTrack
import rtsp.ResponseHeaders
import rtsp.RtspClient
import rtsp.SessionDescription
import rtsp.SessionHeader
import rtsp.SessionTiming
import rtsp.StreamingPeriod
import rtsp.StreamingSource
import rtsp.TrackLoader
import rtsp.TrackTiming
import rtspresponse.OptionsResult
import runnables.TaskRunnable
import samplequeue.SampleQueue
import sdkcore.DeviceType
import sdkcore.SdkInstance
import settings.ApiSettings
import sqlquery.BoundQuery
import support.AudioSettingsResolver
import support.Requirements
import tasks.RemoteCall
import tasks.TaskSource
import textutil.AsciiText
import app.campaign.path.CampaignPathInfo
import app.campaign.path.EventNode
import trigger.ExecutionType
import app.campaign.path.NodeType
import viewcompat.OnApplyInsetsListener
import viewcompat.ViewCompatHelper
import viewcompat.WindowInsetsWrapper

/**
 * Multi-purpose callback and holder; what [primary] and [secondary] hold and which
 * members apply depends on [kind].
 */
class TaskRouter : CodecAdapterFactory, ResourceEncoder<Any?>, ChannelReply<Any?>, RemoteCall<Any?, Any?>,
    MessageResult<Any?>, OnApplyInsetsListener, TaskContinuation<Any?, Any?>, FutureCallback<Any?>,
    ValueSupplier<Any?>, com.google.android.gms.internal.clearcut.e_2 {

    /**
     * Read only by toString, accept and the (Int, Byte) constructor to choose behaviour. Every
     * other method ignores it and relies on the slot contents alone.
     */
    @JvmField
    val kind: Int

    /**
     * Assigned exactly once by every constructor. Its runtime type depends entirely on which
     * constructor ran, so every reader casts it.
     */
    @JvmField
    val primary: Any?

    @JvmField
    var secondary: Any? = null

    /**
     * Kind 8 treats both slots as InsetValues and prints them as a lower and an upper bound. Every
     * other kind falls back to the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> "Bounds{lower=" + (primary as InsetValues) + " upper=" + (secondary as InsetValues) + "}"
            else -> super.toString()
        }
    }

    /**
     * Static parsers for platform-channel JSON payloads. The router argument is accepted but never
     * read.
     */
    companion object {
        /**
         * Converts each string in the array through NavigationItem.fromValue and keeps only the
         * two overlay items, silently dropping any other value. Duplicates are not removed, so an
         * array that names the same overlay twice yields a two-element list. Unknown strings
         * surface through fromValue, which is declared to throw NoSuchFieldException.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun jsonArrayToList(router: TaskRouter, array: JSONArray): ArrayList<NavigationItem> {
            val navigationItems = ArrayList<NavigationItem>()
            for (i in 0 until array.length()) {
                when (NavigationItem.fromValue(array.getString(i))) {
                    NavigationItem.TOP_OVERLAYS -> {
                        navigationItems.add(NavigationItem.TOP_OVERLAYS)
                    }
                    NavigationItem.BOTTOM_OVERLAYS -> {
                        navigationItems.add(NavigationItem.BOTTOM_OVERLAYS)
                    }
                    else -> {
                    }
                }
            }
            return navigationItems
        }

        /**
         * The four known modes map to themselves, and any other result of fromValue falls back to
         * EDGE_TO_EDGE, so the caller always receives one of these four values.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun parseSystemUiMode(router: TaskRouter, value: String): SystemUiMode {
            return when (SystemUiMode.fromValue(value)) {
                SystemUiMode.LEAN_BACK -> SystemUiMode.LEAN_BACK
                SystemUiMode.IMMERSIVE -> SystemUiMode.IMMERSIVE
                SystemUiMode.IMMERSIVE_STICKY -> SystemUiMode.IMMERSIVE_STICKY
                SystemUiMode.EDGE_TO_EDGE -> SystemUiMode.EDGE_TO_EDGE
                else -> SystemUiMode.EDGE_TO_EDGE
            }
        }

        /**
         * Each style key becomes either a typed value or null. org.json's isNull is true both for
         * a missing key and for an explicit JSON null, so "not provided" and "null" end up the
         * same here. Colours are read with getInt and brightness strings go through
         * IconBrightness.fromValue. A present key of the wrong type makes the getter throw
         * JSONException.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseStyleConfig(router: TaskRouter, primaryConfig: JSONObject): r1_2 {
            val integer = if (!primaryConfig.isNull("statusBarColor")) primaryConfig.getInt("statusBarColor") else null
            val statusBarIconBrightness = if (!primaryConfig.isNull("statusBarIconBrightness")) IconBrightness.fromValue(primaryConfig.getString("statusBarIconBrightness")) else null
            val systemStatusBarContrastEnforced = if (!primaryConfig.isNull("systemStatusBarContrastEnforced")) primaryConfig.getBoolean("systemStatusBarContrastEnforced") else null
            val systemNavigationBarColor = if (!primaryConfig.isNull("systemNavigationBarColor")) primaryConfig.getInt("systemNavigationBarColor") else null
            val systemNavigationBarIconBrightness = if (!primaryConfig.isNull("systemNavigationBarIconBrightness")) IconBrightness.fromValue(primaryConfig.getString("systemNavigationBarIconBrightness")) else null
            val systemNavigationBarDividerColor = if (!primaryConfig.isNull("systemNavigationBarDividerColor")) primaryConfig.getInt("systemNavigationBarDividerColor") else null
            val systemNavigationBarContrastEnforced = if (!primaryConfig.isNull("systemNavigationBarContrastEnforced")) primaryConfig.getBoolean("systemNavigationBarContrastEnforced") else null

            // The arguments are positional, so this order must match the r1_2 constructor:
            // status-bar colour, brightness and contrast, then the navigation-bar colour,
            // brightness, divider colour and contrast.
            return r1_2(
                integer,
                statusBarIconBrightness,
                systemStatusBarContrastEnforced,
                systemNavigationBarColor,
                systemNavigationBarIconBrightness,
                systemNavigationBarDividerColor,
                systemNavigationBarContrastEnforced,
                1
            )
        }
    }

    /**
     * General constructor that stores both slots exactly as given.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The Boolean parameter is never read. It only selects this overload, whose argument order
     * puts secondary before primary.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?, swapped: Boolean) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 14. The adapter must be non-null and goes into secondary, while the handle goes into
     * primary.
     */
    constructor(adapter: AsyncCodecAdapter, handle: ListenerHandle) {
        this.kind = 14
        Objects.requireNonNull(adapter)
        this.secondary = adapter
        this.primary = handle
    }

    /**
     * Kind 13. Stores the name in secondary and the options in primary. The settings argument is
     * not kept.
     */
    constructor(name: String, options: ApiOptions, extra: ApiSettings) {
        this.kind = 13
        this.secondary = name
        this.primary = options
    }

    /**
     * Kind 29. The url must be non-null and form a valid URL; a MalformedURLException is rethrown
     * as IllegalArgumentException, and syntax errors from URI.create also surface as
     * IllegalArgumentException. The headers map is kept as given in secondary.
     */
    constructor(headers: HashMap<*, *>, url: String) {
        this.kind = 29
        Requirements.requireNonNull(url, "url is required")
        this.primary = try {
            URI.create(url).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        this.secondary = headers
    }

    /**
     * The marker byte only selects this overload. Kind 11 provides the two executors used by
     * executeSafely and submitSafely, kind 16 the availability cache, and kind 25 the byte streams
     * used by encodeMessage. Every other kind gets the 1000-entry digest cache and a 10-object
     * pool used by getOrComputeDigest.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            11 -> {
                this.primary = Executors.newCachedThreadPool()
                this.secondary = Executors.newSingleThreadExecutor()
            }
            16 -> {
                val checker = AvailabilityChecker.INSTANCE
                this.primary = SparseIntArray()
                this.secondary = checker
            }
            25 -> {
                // The 512 bytes are only an initial capacity, and the stream grows as
                // encodeMessage writes. The DataOutputStream wraps this same buffer, so everything
                // it writes lands in primary.
                val byteArrayOutputStream = ByteArrayOutputStream(512)
                this.primary = byteArrayOutputStream
                this.secondary = DataOutputStream(byteArrayOutputStream)
            }
            else -> {
                this.primary = SizedCache(1000L)
                this.secondary = PoolFactory.threadSafe(10, DigestFactory())
            }
        }
    }

    /**
     * Kind 0. The database in primary serves getLongPreference and the transaction in
     * insertPreference, and the insert adapter in secondary performs the actual row writes.
     */
    constructor(database: WorkDatabase_Impl) {
        this.kind = 0
        this.primary = database
        this.secondary = PreferenceInsertAdapter(database, 1)
    }

    /**
     * Kind 27. Collections.unmodifiableMap returns a read-only view, so later changes to
     * builder.values still show through secondary.
     */
    constructor(builder: MapBuilder) {
        this.kind = 27
        this.primary = builder.name
        this.secondary = Collections.unmodifiableMap(builder.values)
    }

    /**
     * Kind 22. The use-case map is a LinkedHashMap, so every getter below walks entries in
     * insertion order. updateUseCase replaces values under existing keys without moving them.
     */
    constructor(cameraId: String) {
        this.kind = 22
        this.secondary = LinkedHashMap<String, O0_2>()
        this.primary = cameraId
    }

    /**
     * Kind 21. The SDK instance in primary supplies the logger used by every campaign-path and
     * request method.
     */
    constructor(sdkInstance: SdkInstance) {
        this.kind = 21
        this.primary = sdkInstance
        this.secondary = ServiceProvider(sdkInstance, 1)
    }

    /**
     * Kind 2. Two thread suppliers built from the same track type with variants 0 and 1. In
     * createAdapter, primary provides the callback thread and secondary the queueing thread.
     */
    constructor(trackType: Int) {
        this.kind = 2
        val b_ = HandlerThreadSupplier(trackType, 0)
        val b_1 = HandlerThreadSupplier(trackType, 1)
        this.primary = b_
        this.secondary = b_1
    }

    /**
     * Kind 28. Stores the SDK instance and the handler map as given, without copying.
     */
    constructor(sdkInstance: SdkInstance, interceptorRequestHandlers: Map<*, *>) {
        this.kind = 28
        this.primary = sdkInstance
        this.secondary = interceptorRequestHandlers
    }

    /**
     * Kind 6. Registers a CallbackBridge on the platform channel that refers back to this instance
     * while the constructor is still running. secondary stays null.
     */
    constructor(messenger: BinaryMessenger) {
        this.kind = 6
        val handler = CallbackBridge(7, this)
        val channel = PlatformMethodChannel(messenger, "flutter/platform", JsonCallCodec.INSTANCE, null)
        this.primary = channel
        channel.setMethodCallHandler(handler)
    }

    /**
     * Kind 17. The Rect is a scratch object reused by every onApplyWindowInsets call to accumulate
     * per-side minima.
     */
    constructor(viewPager: ViewPager) {
        this.kind = 17
        this.secondary = viewPager
        this.primary = Rect()
    }

    /**
     * Kind 4. The handler created here is the one postUpdate posts to, and the RTSP client in
     * secondary is used by every on*Response method.
     */
    constructor(client: RtspClient) {
        this.kind = 4
        this.secondary = client
        this.primary = MediaUtil.createHandler(null)
    }

    /**
     * Returns null both when no row matches the key and when the stored long_value is SQL NULL.
     * The finally block closes the cursor and releases the pooled statement even if reading
     * throws.
     */
    fun getLongPreference(key: String?): Long? {
        val acquire = BoundQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        acquire.bindString(1, key)
        val database: WorkDatabase = primary as WorkDatabase_Impl
        // Must pass before the blocking query runs; calling this from inside a suspending
        // transaction is rejected.
        database.assertNotSuspendingTransaction()
        val query: Cursor = DbUtil.query(database, acquire)
        try {
            return if (query.moveToFirst() && !query.isNull(0)) query.getLong(0) else null
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Performs the insert inside a transaction. If insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the write back, and the exception still propagates.
     */
    fun insertPreference(preference: Preference) {
        val database: WorkDatabase = primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as PreferenceInsertAdapter).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Hangs every node of pathNodes2 under every leaf reachable from pathNodes1, changing the
     * nodes in place, and returns pathNodes1 itself rather than a copy. If either set is empty,
     * the other set is returned unchanged. Example: with pathNodes1 = {A→B} and pathNodes2 = {C,
     * D}, B ends up with successors C and D and the result is {A}. parseFilterNode uses this to
     * chain the children of an "and" operator.
     */
    fun mergeFilterNodes(pathNodes1: Set<EventNode>, pathNodes2: Set<EventNode>): Set<EventNode> {
        val sdkInstance = primary as SdkInstance
        SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 0), 7)
        if (pathNodes2.isEmpty()) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 1), 7)
            return pathNodes1
        }
        if (pathNodes1.isEmpty()) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 2), 7)
            return pathNodes2
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, NodeSetMessage(this, pathNodes1, 1), 7)
        // Collect the leaf nodes of the first path set.
        val stack = Stack<EventNode>()
        stack.addAll(pathNodes1)
        val leafNodes = LinkedHashSet<EventNode>()
        // Depth-first walk. A leaf reachable through several paths is recorded once, because
        // leafNodes is a set.
        while (!stack.isEmpty()) {
            val node = stack.pop()
            if (node.nextNodes.isEmpty()) {
                leafNodes.add(node)
            } else {
                stack.addAll(node.nextNodes)
            }
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, RequestNote(4, this, leafNodes), 7)

        // Linking starts only after the walk has finished, so the nodes just added are never
        // themselves treated as leaves of pathNodes1.
        for (leafNode in leafNodes) {
            for (nextNode in pathNodes2) {
                leafNode.nextNodes.add(nextNode)
            }
        }

        return pathNodes1
    }

    /**
     * Collects the a value of each entry whose e flag is true, in map order. The result is a
     * read-only wrapper around a fresh list, so callers cannot change the map through it.
     */
    fun getActiveUseCases(): MutableCollection<F0_2?> {
        val list: MutableList<F0_2?> = ArrayList()
        for (entry in (this.secondary as LinkedHashMap<String, O0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.a)
            }
        }
        return java.util.Collections.unmodifiableCollection(list)
    }

    /**
     * An unknown name returns false instead of throwing. Otherwise the entry's e flag is returned.
     */
    fun isUseCaseActive(s: String): Boolean {
        if (!(this.secondary as LinkedHashMap<String, O0_2>).containsKey(s)) {
            return false
        }
        return (secondary as LinkedHashMap<String, O0_2>).get(s)!!.e
    }

    /**
     * Same filter as getActiveUseCases, but returns each flagged entry's b value.
     */
    fun getActiveUseCaseConfigs(): MutableCollection<Q0_2?> {
        val list: MutableList<Q0_2?> = ArrayList()
        for (entry in (this.secondary as LinkedHashMap<String, O0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.b)
            }
        }
        return java.util.Collections.unmodifiableCollection(list)
    }

    /**
     * Passes the a value of each flagged entry to the builder in map order, and logs the matching
     * keys together with the camera id held in primary.
     */
    fun getAttachedBuilder(): E0 {
        val builder = E0()
        val list = ArrayList<String>()
        for (entry in (this.secondary as LinkedHashMap<String, O0_2>).entries) {
            val value = entry.value
            if (value.e) {
                builder.a(value.a)
                list.add(entry.key)
            }
        }
        Logger.debug("UseCaseAttachState", "All use case: " + list + " for camera: " + (primary as String))
        return builder
    }

    /**
     * An unknown name is ignored, so this never adds entries. The new O0_2 takes over the e and f
     * values of the entry it replaces, so those flags survive the update, and putting the value
     * under an existing LinkedHashMap key keeps its position.
     */
    fun updateUseCase(
        s: String,
        f0_: F0_2,
        q0_: Q0_2,
        j_: androidx.camera.core.impl.j_2?,
        list: List<*>
    ) {
        if (!(this.secondary as LinkedHashMap<String, O0_2>).containsKey(s)) {
            return
        }
        val o0_ = O0_2(f0_, q0_, j_, list)
        val o0_1 = (this.secondary as LinkedHashMap<String, O0_2>)[s]!!
        o0_.e = o0_1.e
        o0_.f = o0_1.f
        (this.secondary as LinkedHashMap<String, O0_2>)[s] = o0_
    }

    /**
     * Rebuilds trigger JSON from a node graph and roughly mirrors parseCampaignTrigger. An empty
     * set yields an empty object. The primary condition is an "or" over the flat filter of every
     * top-level node. The secondary condition is derived only from the first node's successors;
     * mergeFilterNodes hangs the same secondary set under every primary leaf, and parsed primary
     * nodes start as leaves, so the first node stands for all of them.
     */
    @Throws(JSONException::class)
    fun buildCampaignPathJson(campaignPathInfo: CampaignPathInfo): JSONObject {
        val sdkInstance = primary as SdkInstance
        val set = campaignPathInfo.eventNodes
        SdkLogger.log(sdkInstance.logger, 0, null, null, NodeSetMessage(this, set, 0), 7)
        if (set.isEmpty()) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 8), 7)
            return JSONObject()
        }
        val p = JSONObject()
        val primaryCondition = JSONObject()

        SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 4), 7)
        val nestedFilters = JSONArray()
        for (node in set) {
            nestedFilters.put(this.buildFilterNode(node))
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, ArrayMessage(this, nestedFilters, 0), 7)
        val operatorFilter = JSONObject().put("filter_operator", "or").put("filters", nestedFilters)
        val condition = p.put("primary_condition", primaryCondition.put("included_filters", operatorFilter))
        SdkLogger.log(sdkInstance.logger, 0, null, null, JsonMessage(this, condition, 3), 7)
        // "first" here means first in the set's iteration order.
        val firstEventNode: EventNode = set.first()
        if (!firstEventNode.nextNodes.isEmpty()) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 9), 7)
            // Milliseconds are divided by 1000 for a value in seconds. For example, 90000 ms is
            // written as 90 with unit "seconds".
            val toJSONObject = JSONObject().put("wait_period", campaignPathInfo.waitPeriodMillis / 1000).put("unit", "seconds")
            condition.put("trigger_wait_time", toJSONObject)
            val secondaryCondition = JSONObject()
            val secondaryEventNodes = firstEventNode.nextNodes

            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 5), 7)
            val obj: JSONObject
            // With exactly one successor, its subtree JSON is reused when it already carries an
            // operator. Otherwise the single filter is wrapped in a one-element "or", so the
            // secondary condition always has an operator at its top.
            if (secondaryEventNodes.size == 1) {
                SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 6), 7)
                val singleNode = buildFilterJson(secondaryEventNodes.first())
                obj = if (singleNode.has("filter_operator")) {
                    singleNode
                } else {
                    JSONObject().put("filter_operator", "or").put("filters", JSONArray(setOf(singleNode)))
                }
            } else {
                // With several successors, each subtree is built separately and all of them are
                // joined under one "or".
                val filters = JSONArray()
                for (node in secondaryEventNodes) {
                    filters.put(buildFilterJson(node))
                }
                SdkLogger.log(sdkInstance.logger, 0, null, null, ArrayMessage(this, filters, 1), 7)
                obj = JSONObject().put("filter_operator", "or").put("filters", filters)
            }
            condition.put("secondary_condition", secondaryCondition.put("included_filters", obj))
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, JsonMessage(this, condition, 4), 7)
        return condition
    }

    /**
     * Recursively turns a node and its successors into filter JSON. A leaf yields a flat filter, a
     * node with one child yields an "and" of itself and the child, and a node with several
     * children yields and(node, or(children)). Example: A→B→{C, D} gives and(B, or(C, D)) for B,
     * and A is then prepended into that object, producing and(A, B, or(C, D)).
     */
    @Throws(JSONException::class)
    fun buildFilterJson(eventNode: EventNode): JSONObject {
        val sdkInstance = primary as SdkInstance
        SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 11), 7)
        if (eventNode.nextNodes.isEmpty()) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 12), 7)
            return this.buildFilterNode(eventNode)
        }
        val filters = LinkedHashSet<JSONObject>()
        for (node in eventNode.nextNodes) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 13), 7)
            filters.add(this.buildFilterJson(node))
        }
        // The node's own flat filter, which always becomes the first element of whatever "and" is
        // returned.
        val before = buildFilterNode(eventNode)
        if (filters.size == 1) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorNote(27, this), 7)
            var filter = filters.first()
            // A lone child that is already an operator object gets this node's filter placed first
            // in its own "filters" array. That JSONObject is changed in place rather than wrapped.
            if (filter.has("filter_operator")) {
                SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorNote(28, this), 7)
                val existing = filter.getJSONArray("filters")
                val reordered = JSONArray().put(before)
                for (i in 0 until existing.length()) {
                    reordered.put(existing.get(i))
                }
                // Replaces the child's "filters" with a new array that starts with this node's
                // filter and then lists the child's original entries in order.
                filter.put("filters", reordered)
            } else {
                SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorNote(29, this), 7)
                val nestedFilterNode1 = JSONObject().put("filter_operator", "and").put("filter_type", "nested_filters")
                // A lone flat child is paired with this node under a new "and" object, with this
                // node's filter first.
                filter = nestedFilterNode1.put("filters", JSONArray(setOf(before, filter)))
            }
            return filter
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, MergeMessage(0, this), 7)
        // Several children are first joined under "or" and then placed after this node under an
        // outer "and", giving and(node, or(children)).
        val nestedFilterNode2 = JSONObject().put("filter_operator", "or").put("filter_type", "nested_filters")
            .put("filters", JSONArray(filters))
        val nestedFilterNode3 = JSONObject().put("filter_operator", "and").put("filter_type", "nested_filters")
        return nestedFilterNode3.put("filters", JSONArray(setOf(before, nestedFilterNode2)))
    }

    /**
     * Produces the flat form read back by parseFilterNode and parseCampaignTrigger. "executed" is
     * true only for HAS_EXECUTED. On Android, org.json drops a key whose value is null, so a node
     * with null attributes has no "attributes" key, and optJSONObject reads that back as null.
     */
    @Throws(JSONException::class)
    fun buildFilterNode(node: EventNode): JSONObject {
        SdkLogger.log((this.primary as SdkInstance).logger, 0, null, null, EvaluatorMessage(this, 10), 7)
        return JSONObject().put("action_name", node.actionName).put("attributes", node.attributes)
            .put("executed", node.executionType === ExecutionType.HAS_EXECUTED)
            .put("has_condition_satisfied", node.hasConditionSatisfied)
    }

    /**
     * Clears hasConditionSatisfied on every node reachable from the given roots. A node reachable
     * through several paths is pushed and cleared once per path, which leaves the same result.
     */
    fun resetConditionSatisfied(eventNodes: Set<EventNode>) {
        SdkLogger.log((primary as SdkInstance).logger, 0, null, null, EvaluatorMessage(this, 14), 7)
        val stack = Stack<EventNode>()
        stack.addAll(eventNodes)
        while (!stack.isEmpty()) {
            val node = stack.pop()
            node.hasConditionSatisfied = false
            stack.addAll(node.nextNodes)
        }
    }

    /**
     * Reads primary_condition.included_filters.filters and throws JSONException if any of them is
     * missing. The top-level operator is not checked. Each entry becomes a PRIMARY node with no
     * successors; "action_name" and "executed" are required, while attributes may be absent and
     * has_condition_satisfied defaults to false.
     */
    @Throws(JSONException::class)
    fun parseCampaignTrigger(campaignTrigger: JSONObject): Set<EventNode> {
        val sdkInstance = primary as SdkInstance
        SdkLogger.log(sdkInstance.logger, 0, null, null, JsonMessage(this, campaignTrigger, 0), 7)
        val primaryFilterNode = campaignTrigger.getJSONObject("primary_condition").getJSONObject("included_filters")
        SdkLogger.log(sdkInstance.logger, 0, null, null, JsonMessage(this, primaryFilterNode, 1), 7)
        val nestedFilters = primaryFilterNode.getJSONArray("filters")
        val primaryEventNodes = LinkedHashSet<EventNode>()
        for (i in 0 until nestedFilters.length()) {
            val filterNode = nestedFilters.getJSONObject(i)
            primaryEventNodes.add(EventNode(filterNode.getString("action_name"), filterNode.optJSONObject("attributes"),
                if (filterNode.getBoolean("executed")) {
                    ExecutionType.HAS_EXECUTED
                } else {
                    ExecutionType.HAS_NOT_EXECUTED
                },
                NodeType.PRIMARY, filterNode.optBoolean("has_condition_satisfied", false), LinkedHashSet<EventNode>()))
        }
        // Without a secondary condition the primary nodes are returned as independent roots.
        if (!campaignTrigger.has("secondary_condition")) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 3), 7)
            return primaryEventNodes
        }
        val secondaryFilterNode = campaignTrigger.getJSONObject("secondary_condition").getJSONObject("included_filters")
        // The parsed secondary graph is hung under every primary node. Those nodes are all leaves
        // at this point, so each of them gets the same successor set.
        return mergeFilterNodes(primaryEventNodes, parseFilterNode(secondaryFilterNode))
    }

    /**
     * An object without "filter_operator" is a leaf and becomes a single SECONDARY node. With an
     * operator, each child is parsed recursively: "or" unions the children's node sets, while any
     * other operator chains them. Examples: or[X, Y] gives {X, Y}; and[X, Y, Z] gives X→Y→Z and
     * returns {X}; and[or[X, Y], Z] returns {X, Y}, each pointing to Z.
     */
    @Throws(JSONException::class)
    fun parseFilterNode(secondaryTrigger: JSONObject): Set<EventNode> {
        val sdkInstance = primary as SdkInstance
        SdkLogger.log(sdkInstance.logger, 0, null, null, JsonMessage(this, secondaryTrigger, 2), 7)
        if (!secondaryTrigger.has("filter_operator")) {
            SdkLogger.log(sdkInstance.logger, 0, null, null, EvaluatorMessage(this, 7), 7)
            val eventNode = secondaryTrigger.getString("action_name")
            val attributes = secondaryTrigger.optJSONObject("attributes")
            val hasExecuted = secondaryTrigger.getBoolean("executed")
            val eventNode1 = EventNode(eventNode, attributes,
                if (hasExecuted) {
                    ExecutionType.HAS_EXECUTED
                } else {
                    ExecutionType.HAS_NOT_EXECUTED
                },
                NodeType.SECONDARY, secondaryTrigger.optBoolean("has_condition_satisfied", false), LinkedHashSet<EventNode>()
            )
            return setOf(eventNode1)
        }
        val operator = secondaryTrigger.getString("filter_operator")
        val filters = secondaryTrigger.getJSONArray("filters")
        SdkLogger.log(sdkInstance.logger, 0, null, null, OperatorMessage(25, this, filters, operator), 7)
        // A mutable holder for the accumulated set. The holder itself, not its contents, is what
        // the result log message receives.
        val merged = Ref.ObjectRef<MutableSet<EventNode>>()
        merged.element = LinkedHashSet<EventNode>()
        for (i in 0 until filters.length()) {
            val filterNode = filters.getJSONObject(i)
            val nodes = this.parseFilterNode(filterNode)
            if (operator == "or") {
                merged.element.addAll(nodes)
            } else if (merged.element.size == 0) {
                merged.element.addAll(nodes)
            } else {
                // toMutableSet copies the returned roots into a new set, but the nodes and their
                // successor links are still shared with the graph built so far.
                merged.element = this.mergeFilterNodes(merged.element, nodes).toMutableSet()
            }
        }
        SdkLogger.log(sdkInstance.logger, 0, null, null, ResultMessage(this, merged, 3), 7)
        return merged.element
    }

    /**
     * Adds "device_type" for every device type except TV, using the enum's toString as the value.
     */
    fun appendDeviceType(builder: Uri.Builder, deviceType: DeviceType) {
        if (deviceType != DeviceType.TV) {
            SdkLogger.log((primary as SdkInstance).logger, 0, null, null, RequestNote(14, this, deviceType), 7)
            builder.appendQueryParameter("device_type", deviceType.toString())
        }
    }

    /**
     * Adds nothing when the platform info has no OS type; otherwise the value goes into the
     * moe_os_type query parameter.
     */
    fun appendOsType(builder: Uri.Builder, requestInfo: RequestInfo) {
        val platformInfo = requestInfo.platformInfo as PlatformInfo
        val osType = platformInfo.osType ?: return
        SdkLogger.log((primary as SdkInstance).logger, 0, null, null, RequestNote(15, this, osType), 7)
        builder.appendQueryParameter("moe_os_type", platformInfo.osType)
    }

    /**
     * Reuses one in-memory stream for every call and resets it first, so each result holds only
     * the current message. Layout: scheme bytes, a 0 byte, value bytes (none when value is null),
     * a 0 byte, durationMs and id as 8-byte big-endian longs, then the raw payload.
     * DataOutputStream.writeBytes keeps only the low 8 bits of each char. Example: scheme "ab",
     * null value and a 5-byte payload give 2+1+0+1+8+8+5 = 25 bytes.
     */
    fun encodeMessage(message: EventMessage): ByteArray {
        val byteArrayOutputStream = (this.primary as ByteArrayOutputStream)
        byteArrayOutputStream.reset()
        val dataOutputStream = (this.secondary as DataOutputStream)
        try {
            dataOutputStream.writeBytes(message.schemeIdUri)
            dataOutputStream.writeByte(0)
            val value = message.value
            dataOutputStream.writeBytes(value ?: "")
            dataOutputStream.writeByte(0)
            dataOutputStream.writeLong(message.durationMs)
            dataOutputStream.writeLong(message.id)
            dataOutputStream.write(message.messageData)
            dataOutputStream.flush()
            // toByteArray returns a copy, so the next reset does not affect an array that was
            // already returned.
            return byteArrayOutputStream.toByteArray()
        } catch (e3: IOException) {
            // The stream is in memory, and any IOException is rethrown unchecked so callers do not
            // need to declare it.
            throw RuntimeException(e3)
        }
    }

    /**
     * Builds audio settings from the spec in primary and the profile in secondary. Source and
     * sample format come straight from the spec. The channel count starts from profile.e and is
     * overridden whenever the spec's count is not -1. The sample rate is chosen by
     * selectSampleRate from the spec's range, the channel count, the format and profile.d.
     * Example: with a spec count of -1 and profile.e of 2, two channels are used.
     */
    override fun get(): Any? {
        val spec = this.primary as AudioSpec
        val audioSource = AudioSettingsResolver.resolveAudioSource(spec)
        val sampleFormat = AudioSettingsResolver.resolveSampleFormat(spec)
        val profile = (this.secondary as androidx.camera.core.impl.d_2)
        var channelCount = profile.e
        val specChannelCount = spec.channelCount
        if (specChannelCount == -1) {
            Logger.debug("AudioSrcAdPrflRslvr", "Resolved AUDIO channel count from AudioProfile: $channelCount")
        } else {
            Logger.debug(
                "AudioSrcAdPrflRslvr",
                "Media spec AUDIO channel count overrides AudioProfile [AudioProfile channel count: $channelCount, Resolved Channel Count: $specChannelCount]"
            )
            channelCount = specChannelCount
        }
        val sampleRateRange = spec.sampleRateRange
        val profileSampleRate = profile.d
        val sampleRate = AudioSettingsResolver.selectSampleRate(sampleRateRange, channelCount, sampleFormat, profileSampleRate)
        Logger.debug(
            "AudioSrcAdPrflRslvr",
            "Using resolved AUDIO sample rate or nearest supported from AudioProfile: ${sampleRate}Hz. [AudioProfile sample rate: ${profileSampleRate}Hz]"
        )
        // Static read kept from the compiled code; the value is not used.
        val defaultEntries = AudioDefaults.ENTRIES
        // Each field is reset to -1 before the resolved values are assigned. All four are then
        // overwritten, so build sees the resolved values.
        val builder = AudioSettingsBuilder()
        builder.audioSource = -1
        builder.sampleRate = -1
        builder.channelCount = -1
        builder.audioFormat = -1
        builder.audioSource = audioSource
        builder.audioFormat = sampleFormat
        builder.channelCount = channelCount
        builder.sampleRate = sampleRate
        return builder.build()
    }

    /**
     * Looks up the hex digest of the key in the shared cache and computes it on a miss. The digest
     * container is borrowed from the pool and always returned in the finally block. The shared hex
     * buffer is written only while its lock is held. The value is stored back into the cache on
     * both hits and misses. Two threads that miss on the same key may both compute it, and both
     * store the same string.
     */
    fun getOrComputeDigest(key: Key): String? {
        var digestHex: String?
        synchronized(primary as SizedCache) {
            digestHex = (primary as SizedCache).get(key) as String?
        }
        if (digestHex == null) {
            val container = (secondary as ObjectPool).acquire() as DigestContainer
            try {
                key.updateDiskCacheKey(container.messageDigest)
                val bytes = container.messageDigest.digest()
                val buffer = HexEncoding.DIGEST_BUFFER
                synchronized(buffer) {
                    for (i in bytes.indices) {
                        val value = bytes[i].toInt()
                        val index = i * 2
                        val hexDigits = HexEncoding.HEX_DIGITS
                        // Bytes are signed, so masking with 0xff before the shift keeps the index
                        // in 0..15. Example: byte -85 masks to 171, giving index 10 for the high
                        // digit and index 11 (from 171 & 0xf) for the low digit.
                        buffer[index] = hexDigits[(value and 0xff) ushr 4]
                        buffer[index + 1] = hexDigits[value and 0xf]
                    }
                    digestHex = String(buffer)
                }
            } finally {
                (secondary as ObjectPool).release(container)
            }
        }
        synchronized(primary as SizedCache) {
            (primary as SizedCache).put(key, digestHex)
            return digestHex
        }
    }

    /**
     * Resolves a flag value. When b_2.d() is true and the debug caching flag is set, a fresh map
     * comes from flagSource.a() on every call. Otherwise the cached e map is used and, if it is
     * null, filled once using double-checked locking on d. A missing map or key yields null. The
     * value is cast to String.
     */
    override fun b(): Any? {
        val flag = this.primary as com.google.android.gms.internal.clearcut.b_2
        val flagSource = this.secondary as com.google.android.gms.internal.clearcut.a_2
        var map: Map<*, *>?
        if (com.google.android.gms.internal.clearcut.b_2.d() &&
            (com.google.android.gms.internal.clearcut.b_2.b(FlagReader("gms:phenotype:phenotype_flag:debug_disable_caching", 1)) as Boolean)
        ) {
            map = flagSource.a()
        } else {
            map = flagSource.e
        }
        if (map == null) {
            val lock = flagSource.d
            synchronized(lock) {
                // Reads e again under the lock, so a thread that waited while another loaded the
                // map does not call a() a second time.
                map = flagSource.e
                if (map == null) {
                    val loaded = flagSource.a()
                    map = loaded
                    flagSource.e = loaded
                }
            }
        }
        return (map ?: Collections.emptyMap<Any?, Any?>())[flag.b] as String?
    }

    /**
     * Continuation step. A failed task, or a successful one whose Bundle lacks the
     * "google.messenger" key, is returned unchanged. Otherwise the Bundle in secondary is sent
     * through the RPC, and the task from that second call, continued on the calling thread,
     * becomes the result.
     */
    override fun then(task: Task<Any?>): Any? {
        var current: Task<*> = task
        val rpc = primary as MessengerRpc
        if (task.isSuccessful) {
            val result = task.result as Bundle?
            if (result != null && result.containsKey("google.messenger")) {
                current = rpc.send(secondary as Bundle).continueOnSuccess(DirectExecutor.INSTANCE, RpcContinuation.INSTANCE)
            }
        }
        return current
    }

    /**
     * The codec is reached through three nested secondary slots. The encoded buffer is then
     * delivered through the BinaryReply held in primary.
     */
    override fun reply(result: Any?) {
        val byteBuffer: ByteBuffer = (((this.secondary as ValuePair).secondary as ValueHolder).secondary as MessageCodec).encodeMessage(result)
        (this.primary as BinaryReply).reply(byteBuffer)
    }

    /**
     * Ignores the failure if the source has switched to another buffer provider since this
     * callback was created. IllegalStateException is only logged. Any other error is forwarded to
     * the user callback on its executor, and only when both the executor and the callback are set.
     */
    override fun onFailure(throwable: Throwable) {
        val source = this.secondary as AudioSource
        if (source.bufferProvider !== primary as BufferProvider) {
            return
        }
        Logger.debug("AudioSource", "Unable to get input buffer, the BufferProvider could be transitioning to INACTIVE state.")
        if (throwable !is IllegalStateException) {
            val executor = source.callbackExecutor
            val callback = source.callback
            if (executor != null && callback != null) {
                executor.execute(TaskRunnable(19, callback, throwable))
            }
        }
    }

    /**
     * Fills one input buffer from the audio stream and requests the next. Buffers from a stale
     * provider, or arriving while sending is off, are cancelled. While retrying, reads come from
     * the silent stream. Once the retry interval has passed, the real stream is restarted: success
     * releases the silent stream and ends retry, while failure resets the retry start so the next
     * attempt waits a full interval again.
     */
    override fun onSuccess(result: Any?) {
        val inputBuffer = result as InputBuffer
        val source = this.secondary as AudioSource
        if (source.isSendingAudio && source.bufferProvider === primary as BufferProvider) {
            val inRetry = source.isInRetry
            val silentStream = source.silentStream
            var reader: AudioStreamReader = silentStream
            val audioStream = source.audioStream
            if (inRetry) {
                StateChecks.checkState(null, source.retryStartNs > 0L)
                if (System.nanoTime() - source.retryStartNs >= source.retryIntervalNs) {
                    StateChecks.checkState(null, source.isInRetry)
                    try {
                        audioStream.start()
                        Logger.debug("AudioSource", "Retry start AudioStream succeed")
                        silentStream.release()
                        (silentStream.active as AtomicBoolean).set(false)
                        source.isInRetry = false
                    } catch (e: AudioStreamException) {
                        Logger.warn("AudioSource", "Retry start AudioStream failed", e)
                        source.retryStartNs = System.nanoTime()
                    }
                }
            }
            if (!source.isInRetry) {
                reader = audioStream
            }
            // The buffer may have been submitted or cancelled elsewhere, so this is checked both
            // before reading and again before submitting.
            if (inputBuffer.terminated.get()) {
                throw IllegalStateException("The buffer is submitted or canceled.")
            }
            val byteBuffer = inputBuffer.byteBuffer
            val packet = reader.read(byteBuffer)
            val size = packet.sizeInBytes
            if (size > 0) {
                // When muted, the bytes just read are overwritten with zeros. The zero array is
                // reallocated only when it is missing or shorter than this packet, so it only ever
                // grows.
                if (source.isMuted) {
                    val zeroBytes = source.zeroBytes
                    if (zeroBytes == null || zeroBytes.size < size) {
                        source.zeroBytes = ByteArray(size)
                    }
                    val position = byteBuffer.position()
                    byteBuffer.put(source.zeroBytes, 0, size)
                    (byteBuffer as Buffer).limit(byteBuffer.position()).position(position)
                }
                val executor = source.callbackExecutor
                val timestampNs = packet.timestampNs
                // Amplitude is sampled only when the packet timestamp is at least 200 past the
                // last sampled one. It is computed only for audioFormat 2, and the callback is
                // notified only when one is set.
                if (executor != null && timestampNs - source.amplitudeTimestampNs >= 200L) {
                    source.amplitudeTimestampNs = timestampNs
                    val callback = source.callback
                    if (source.audioFormat == 2) {
                        val samples = byteBuffer.asShortBuffer()
                        var maxAmplitude = 0.0
                        while (samples.hasRemaining()) {
                            maxAmplitude = Math.max(maxAmplitude, Math.abs(samples.get().toInt()).toDouble())
                        }
                        // The peak absolute 16-bit sample divided by 32767. For example, a peak of
                        // -16384 gives about 0.5. A sample of -32768 gives a value just above 1.0.
                        source.amplitude = maxAmplitude / 32767.0
                        if (callback != null) {
                            executor.execute(TaskRunnable(22, source, callback))
                        }
                    }
                }
                (byteBuffer as Buffer).limit(byteBuffer.position() + size)
                // TimeUnit truncates. For example, 1_500_999 ns becomes 1500 µs, which must not be
                // negative.
                val timestampUs = TimeUnit.NANOSECONDS.toMicros(timestampNs)
                if (inputBuffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                StateChecks.checkArgument(timestampUs >= 0L)
                inputBuffer.presentationTimeUs = timestampUs
                inputBuffer.submit()
            } else {
                Logger.warn("AudioSource", "Unable to read data from AudioStream.")
                inputBuffer.cancel()
            }
            // Runs after both submit and cancel, so a failed read still leads to a request for the
            // next buffer.
            source.sendNextAudio()
        } else {
            inputBuffer.cancel()
        }
    }

    /**
     * Hands the runnable to the cached pool in primary. Any Throwable from execute, such as a
     * rejection, is logged and not thrown.
     */
    fun executeSafely(runnable: Runnable) {
        try {
            (primary as ExecutorService).execute(runnable)
        } catch (t: Throwable) {
            // Static read kept from the compiled code; the value is not used.
            val printer = SdkLogger.defaultPrinter
            LogDispatch.print(1, t, null, FailureMessage(this, 0), 4)
        }
    }

    /**
     * Sends work to the single-thread executor in secondary. The returned Future is discarded, so
     * an exception thrown inside the runnable is held by that Future and not logged here.
     */
    fun submitSafely(runnable: Runnable) {
        try {
            (secondary as ExecutorService).submit(runnable)
        } catch (t: Throwable) {
            // Static read kept from the compiled code; the value is not used.
            val printer = SdkLogger.defaultPrinter
            LogDispatch.print(1, t, null, FailureMessage(this, 1), 4)
        }
    }

    /**
     * Handles an RTSP DESCRIBE response. Session timing comes from the SDP "range" attribute,
     * falling back to the default when the attribute is absent, while a parse error is reported
     * and ends processing. Media whose encoding, upper-cased, is not in the supported list is
     * skipped silently. If nothing remains, "No playable track." is reported. Otherwise each kept
     * track gets a loader, indexed by its position among the kept tracks, that starts loading
     * right away. Finally the timeline is published.
     */
    fun onDescribeResponse(response: ValuePair) {
        var timing = SessionTiming.DEFAULT
        val range = (response.secondary as SessionDescription).attributes["range"] as String?
        val client = secondary as RtspClient
        if (range != null) {
            try {
                timing = SessionTiming.parseTiming(range)
            } catch (e: ParserException) {
                client.sessionInfoListener.reportError("SDP format error.", e)
                return
            }
        }
        val uri = client.uri
        val builder = ListBuilder<MediaTrack>()
        var i = 0
        while (true) {
            val description = response.secondary as SessionDescription
            if (i >= description.mediaDescriptions.size) {
                break
            }
            val media = description.mediaDescriptions[i] as MediaDescription
            val encoding = AsciiText.toUpperCase(media.rtpMap.mediaEncoding)
            val isSupported = when (encoding) {
                "MPEG4-GENERIC", "L8", "AC3", "AMR", "L16", "VP8", "VP9", "H264", "H265", "OPUS", "PCMA",
                "PCMU", "MP4A-LATM", "AMR-WB", "MP4V-ES", "H263-1998", "H263-2000" -> true
                else -> false
            }
            if (isSupported) {
                builder.add(MediaTrack(response.primary as ResponseHeaders, media, uri))
            }
            i++
        }
        val tracks = builder.build()
        val empty = tracks.isEmpty()
        val listener = client.sessionInfoListener
        if (empty) {
            listener.reportError("No playable track.", null)
            return
        }
        var index = 0
        lateinit var period: StreamingPeriod
        // period is re-read from the listener on each pass, and its last value is the one used for
        // the timeline below.
        while (true) {
            val size = tracks.size
            period = listener.target as StreamingPeriod
            if (index >= size) {
                break
            }
            val track = tracks[index] as MediaTrack
            val loader = TrackLoader(period, track, index, period.dataChannelFactory)
            period.trackLoaders.add(loader)
            loader.startLoading()
            index++
        }
        val callback = StreamingPeriod.getListener(period)
        val startTimeMs = timing.startTimeMs
        val stopTimeMs = timing.stopTimeMs
        // Example: a range from 0 to 60000 ms gives a duration of 60_000_000 µs.
        val durationUs = MediaUtil.msToUs(stopTimeMs - startTimeMs)
        val streamingSource = callback.source as StreamingSource
        streamingSource.timelineDurationUs = durationUs
        // A stop time equal to this sentinel marks the session as live and not seekable. Any other
        // stop time makes it seekable and not live.
        streamingSource.timelineIsSeekable = !(stopTimeMs == -9223372036854775807L)
        streamingSource.timelineIsLive = stopTimeMs == -9223372036854775807L
        streamingSource.timelineIsPlaceholder = false
        streamingSource.notifySourceInfoRefreshed()
        client.hasUpdatedTimelineAndTracks = true
    }

    /**
     * Once a keep-alive monitor exists, later OPTIONS responses are ignored. An empty method list
     * is accepted as is. A non-empty list must contain 2, or "DESCRIBE not supported." is reported
     * instead of sending DESCRIBE.
     */
    fun onOptionsResponse(response: OptionsResult) {
        val client = secondary as RtspClient
        if (client.keepAliveMonitor != null) {
            return
        }
        val methods = response.supportedMethods as FrozenList<*>
        if (!methods.isEmpty() && !methods.contains(2)) {
            client.sessionInfoListener.reportError("DESCRIBE not supported.", null)
        } else {
            val uri = client.uri
            val sessionId = client.sessionId
            client.messageSender.sendDescribeRequest(uri, sessionId)
        }
    }

    /**
     * Only valid in state 2, which then moves to 1. A pending seek position other than the
     * sentinel restarts playback from that point, converted to milliseconds.
     */
    fun onPauseResponse() {
        val client = secondary as RtspClient
        MediaChecks.checkState(client.rtspState == 2)
        client.rtspState = 1
        client.hasPendingPauseRequest = false
        val seekPositionUs = client.pendingSeekPositionUs
        if (seekPositionUs != -9223372036854775807L) {
            client.startPlayback(MediaUtil.usToMs(seekPositionUs))
        }
    }

    /**
     * Accepts state 1 or 2 and moves to 2. The first PLAY creates a keep-alive monitor that fires
     * every half session timeout; for example, a 60000 ms timeout gives 30000 ms. The pending seek
     * is cleared. A selected track missing from the response makes the timeline unseekable and
     * drops any pending seek with a discontinuity. Each returned track's RTP timestamp and
     * sequence number are then passed to its loader.
     */
    fun onPlayResponse(response: PlayResult) {
        val client = secondary as RtspClient
        val state = client.rtspState
        MediaChecks.checkState(state == 1 || state == 2)
        client.rtspState = 2
        if (client.keepAliveMonitor == null) {
            val intervalMs = client.sessionTimeoutMs / 2L
            val monitor = KeepAliveMonitor(client, intervalMs)
            client.keepAliveMonitor = monitor
            if (!monitor.isStarted) {
                monitor.isStarted = true
                monitor.handler.postDelayed(monitor, intervalMs)
            }
        }
        client.pendingSeekPositionUs = -9223372036854775807L
        val listener = client.playbackEventListener
        val startPositionUs = MediaUtil.msToUs((response.sessionTiming as SessionTiming).startTimeMs)
        val trackTimings = response.trackTimingList as FrozenList<*>
        val paths = ArrayList<String?>(trackTimings.size)
        for (i in 0 until trackTimings.size) {
            val path = (trackTimings[i] as TrackTiming).uri.path
            MediaChecks.checkNotNull(path)
            paths.add(path)
        }
        var index = 0
        lateinit var period: StreamingPeriod
        while (true) {
            period = listener.target as StreamingPeriod
            // Any selected track whose URI path is missing from the response's track list triggers
            // the unseekable path below.
            if (index >= StreamingPeriod.getSelectedLoadInfos(period).size) {
                break
            }
            if (!paths.contains((StreamingPeriod.getSelectedLoadInfos(period)[index] as LoadInfo).getTrackUri().path)) {
                val streamingSource = StreamingPeriod.getListener(period).source as StreamingSource
                streamingSource.timelineIsSeekable = false
                streamingSource.notifySourceInfoRefreshed()
                if (StreamingPeriod.isSeekPending(period)) {
                    period.notifyDiscontinuity = true
                    StreamingPeriod.clearPendingSeekPosition(period)
                    StreamingPeriod.clearRequestedSeekPosition(period)
                    StreamingPeriod.clearTcpRetrySeekPosition(period)
                }
            }
            index++
        }
        for (i in 0 until trackTimings.size) {
            val timing = trackTimings[i] as TrackTiming
            val trackUri = timing.uri
            var j = 0
            var loadable: DataLoadable?
            while (true) {
                val loaders = period.trackLoaders
                if (j >= loaders.size) {
                    loadable = null
                    break
                }
                if (!(loaders[j] as TrackLoader).isCanceled) {
                    val loadInfo = (loaders[j] as TrackLoader).loadInfo
                    if (loadInfo.getTrackUri() == trackUri) {
                        loadable = loadInfo.loadable
                        break
                    }
                }
                j++
            }
            if (loadable != null) {
                val rtpTimestamp = timing.rtpTimestamp
                if (rtpTimestamp != -9223372036854775807L) {
                    val extractor = loadable.extractor
                    // The first timestamp and sequence number are set only before the extractor
                    // has read its first packet, so they are not moved mid-stream.
                    if (!extractor.firstPacketRead) {
                        loadable.extractor.firstTimestamp = rtpTimestamp
                    }
                }
                val sequenceNumber = timing.sequenceNumber
                val extractor = loadable.extractor
                if (!extractor.firstPacketRead) {
                    loadable.extractor.firstSequenceNumber = sequenceNumber
                }
                // Only when the pending seek equals the requested one do the loadables restart at
                // the response's start position and RTP timestamp.
                if (StreamingPeriod.isSeekPending(period) &&
                    StreamingPeriod.getPendingSeekPositionUs(period) == StreamingPeriod.getRequestedSeekPositionUs(period)
                ) {
                    loadable.seekPositionUs = startPositionUs
                    loadable.nextRtpTimestamp = rtpTimestamp
                }
            }
        }
        // If the requested seek changed while PLAY was in flight, the pending one is cleared and a
        // new seek to the newer position is issued. Otherwise a recorded TCP-retry seek position
        // is replayed, but only while RTP over TCP is in use.
        if (StreamingPeriod.isSeekPending(period)) {
            if (StreamingPeriod.getPendingSeekPositionUs(period) == StreamingPeriod.getRequestedSeekPositionUs(period)) {
                StreamingPeriod.clearPendingSeekPosition(period)
                StreamingPeriod.clearRequestedSeekPosition(period)
            } else {
                StreamingPeriod.clearPendingSeekPosition(period)
                period.seekToUs(StreamingPeriod.getRequestedSeekPositionUs(period))
            }
        } else if (StreamingPeriod.getTcpRetrySeekPositionUs(period) != -9223372036854775807L && period.isUsingRtpTcp) {
            period.seekToUs(StreamingPeriod.getTcpRetrySeekPositionUs(period))
            StreamingPeriod.clearTcpRetrySeekPosition(period)
        }
    }

    /**
     * Any state other than -1 is accepted, and the state moves to 1. The session id and timeout
     * from the SETUP header are stored before continueSetup runs, so later requests carry that
     * session id.
     */
    fun onSetupResponse(response: SetupResult) {
        val client = secondary as RtspClient
        MediaChecks.checkState(client.rtspState != -1)
        client.rtspState = 1
        val header = response.sessionHeader as SessionHeader
        client.sessionId = header.sessionId as String
        client.sessionTimeoutMs = header.timeoutMs
        client.continueSetup()
    }

    /**
     * primary and secondary are parallel arrays, so the first matching index of the track type
     * selects the sample queue at that same index. An unmatched type logs a warning and returns a
     * discarding output, so its samples are dropped instead of failing.
     */
    fun trackOutputForType(type: Int): TrackOutput {
        var i = 0
        while (true) {
            val trackTypes = primary as IntArray
            if (i >= trackTypes.size) {
                break
            }
            if (type == trackTypes[i]) {
                return (secondary as Array<SampleQueue>)[i]
            }
            i++
        }
        MediaChecks.logWarning("BaseMediaChunkOutput", "Unmatched track of type: $type")
        return DiscardingTrackOutput()
    }

    /**
     * With no handler the update is dropped. Otherwise it is delivered later on the handler's
     * thread.
     */
    fun postUpdate(update: PlayerUpdate) {
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(TaskRunnable(3, this, update))
        }
    }

    /**
     * Availability is cached per minimum APK version in primary. On a miss, any cached higher
     * version with result 0 makes this version 0 without running the checker. Otherwise the
     * checker decides. Either way the result is cached. Example: with a cache of {20: 0}, asking
     * for 15 returns 0, while asking for 25 calls the checker.
     */
    fun getClientAvailability(context: Context, client: ApiClient): Int {
        ArgChecks.checkNotNull(context)
        ArgChecks.checkNotNull(client)
        val minApkVersion = client.getMinApkVersion()
        val cache = primary as SparseIntArray
        var availability: Int
        synchronized(cache) {
            availability = cache.get(minApkVersion, -1)
        }
        if (availability == -1) {
            val sameCache = primary as SparseIntArray
            synchronized(sameCache) {
                availability = 0
                var i = 0
                // A cached newer version that was available implies this one is too.
                while (true) {
                    if (i >= sameCache.size()) {
                        availability = -1
                        break
                    }
                    val keyAt = sameCache.keyAt(i)
                    if (keyAt > minApkVersion && sameCache.get(keyAt) == 0) {
                        break
                    }
                    i++
                }
                if (availability == -1) {
                    // Called while the cache lock is held, so concurrent callers wait here.
                    availability = (secondary as AvailabilityChecker).getAvailability(context, minApkVersion)
                }
                sameCache.put(minApkVersion, availability)
                return availability
            }
        }
        return availability
    }

    /**
     * Kind 19 writes a callback binder and the RequestParams through ParcelWriter and sends with
     * code 1. Every other kind builds the parcel by hand with interface token, listener binder,
     * the request data preceded by 1 as the non-null Parcelable marker, and the handle label, in
     * that order, and sends with code 4.
     */
    override fun accept(client: Any?, completion: Any?) {
        val target = primary
        when (kind) {
            19 -> {
                val taskSource = completion as TaskSource
                val remote: com.google.android.gms.common.internal.a_2 = client as RemoteClient
                val callback = ResultCallback(target as ApiHandle, taskSource, 0)
                val service: com.google.android.gms.internal.vision.a_2 = remote.j() as RemoteService
                val parcel = service.m()
                ParcelWriter.writeBinder(parcel, callback)
                ParcelWriter.writeParcelable(parcel, secondary as RequestParams)
                service.n(parcel, 1)
            }
            else -> {
                val remote: com.google.android.gms.common.internal.a_2 = client as ApiClientImpl
                val taskSource = completion as TaskSource
                val handle = target as ApiKeyHandle
                val listener = ResultListener(taskSource)
                val service: com.google.android.gms.internal.vision.a_2 = remote.j() as ApiService
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.m)
                // Static read kept from the compiled code; the value is not used.
                val marker = ParcelHelper.marker
                parcel.writeStrongBinder(listener)
                val requestData = secondary as RequestData
                parcel.writeInt(1)
                requestData.writeToParcel(parcel, 0)
                parcel.writeString(handle.label)
                service.o(parcel, 4)
            }
        }
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): AsyncCodecAdapter {
        val codecName = configuration.codecInfo.name
        var adapter: AsyncCodecAdapter? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$codecName")
            codec = MediaCodec.createByCodecName(codecName)
            val format = configuration.format
            val sdkInt = MediaUtil.SDK_INT
            val bufferEnqueuer: Any
            val flags: Int
            // Example: SDK 33 uses the threaded enqueuer for any format, SDK 34 uses it for audio
            // but not for video, and SDK 35 or higher never uses it. The threaded path runs with
            // flags 0 and the synchronous path with flags 4.
            if (sdkInt < 34 || sdkInt < 35 && !MimeTypes.isVideo(format.sampleMimeType)) {
                // Static read kept from the compiled code; the value is not used.
                val instancePool = BufferEnqueuer.instancePool
                val thread = (secondary as HandlerThreadSupplier).get() as HandlerThread
                bufferEnqueuer = BufferEnqueuer(codec, thread)
                flags = 0
            } else {
                bufferEnqueuer = SynchronousBufferEnqueuer(2, codec)
                flags = 4
            }
            // The callback thread comes from the primary supplier, and the queueing thread from
            // the secondary supplier used above.
            val callbackThread = (primary as HandlerThreadSupplier).get() as HandlerThread
            val created = AsyncCodecAdapter()
            created.codec = codec
            created.callback = CodecCallback(callbackThread)
            created.bufferEnqueuer = bufferEnqueuer
            created.state = 0
            adapter = created
            Trace.endSection()
            // Configuration happens after the trace section ends. An exception here reaches the
            // catch with the adapter set, so the adapter is released.
            AsyncCodecAdapter.initialize(created, configuration.mediaFormat, configuration.surface, configuration.crypto, flags)
            return created
        } catch (e: Exception) {
            if (adapter == null) {
                if (codec != null) {
                    codec.release()
                }
            } else {
                adapter.release()
            }
            throw e
        }
    }

    /**
     * Wraps the drawable's bitmap with the pool in primary and passes it to the bitmap encoder in
     * secondary. That encoder's result is returned.
     */
    override fun encode(data: Any?, file: File, options: Options): Boolean {
        val bitmap: Bitmap = ((data as Resource).get() as BitmapDrawable).bitmap
        val bitmapPool = primary as BitmapPool
        val resource = BitmapResource(bitmapPool, bitmap)
        return (secondary as BitmapEncoder).encode(resource, file, options)
    }

    /**
     * TRANSFORMED is returned for any options.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }

    /**
     * Wraps the exception into the error list and sends it through the TaskRouter held in
     * secondary, whose reply casts that instance's own slots.
     */
    override fun error(e1: Exception) {
        val list = ErrorWrapper.wrapError(e1)
        (secondary as TaskRouter).reply(list)
    }

    /**
     * Inserts the message at index 0 of the list in primary, changing that shared list, and then
     * replies with it.
     */
    override fun success(result: Any?) {
        val message = result as ResponseMessage
        val list = primary as ArrayList<Any?>
        list.add(0, message)
        (secondary as TaskRouter).reply(list)
    }

    /**
     * Applies the insets to the pager itself first and returns them unchanged if they were
     * consumed. Otherwise each child receives the same insets, and each side keeps the minimum of
     * the pager's value and every child's result. Example: a left inset of 48 with children
     * returning 0 and 48 gives 0. The pager then reports those minima.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        val applied = ViewCompatHelper.onApplyWindowInsets(view, insets)
        if (applied.impl.isConsumed()) {
            return applied
        }
        val left = applied.getInsetLeft()
        val bounds = primary as Rect
        bounds.left = left
        bounds.top = applied.getInsetTop()
        bounds.right = applied.getInsetRight()
        bounds.bottom = applied.getInsetBottom()
        val pager: ViewGroup = secondary as ViewPager
        val childCount = pager.childCount
        for (i in 0 until childCount) {
            val childInsets = ViewCompatHelper.dispatchApplyWindowInsets(pager.getChildAt(i), applied)
            bounds.left = Math.min(childInsets.getInsetLeft(), bounds.left)
            bounds.top = Math.min(childInsets.getInsetTop(), bounds.top)
            bounds.right = Math.min(childInsets.getInsetRight(), bounds.right)
            bounds.bottom = Math.min(childInsets.getInsetBottom(), bounds.bottom)
        }
        return applied.replaceInsets(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
}
