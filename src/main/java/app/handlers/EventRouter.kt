/*
 * Routes callbacks from many unrelated interfaces through one class, where each constructor stores
 * a numeric tag and a delegate object in slot, and most methods cast slot to the type they need
 * and hand the work to it. The callbacks cover payment outcomes forwarded to a result object,
 * platform-channel calls for spell checking or network details, window-inset handling for an
 * action-mode bar and a status guard view, stack-trace conversion to Sentry frames, codec adapter
 * selection, typeface changes and timestamp refresh. The only state is the immutable pair of tag
 * and slot, so an instance can serve only the callbacks whose expected slot type matches the
 * constructor used.
 */
package app.handlers

import mediacodec.CodecAdapter
import mediacodec.CodecAdapterFactory
import mediacodec.CodecConfiguration

import loader.Loader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.ResourceLoader

import app.task.CameraFrame

import channel.FlutterResult
import channel.JsonCodec
import channel.Messenger
import channel.MethodCall
import channel.MethodCallHandler

import insets.InsetsListener
import insets.RootInsets
import insets.ViewInsets
import insets.WindowInsetsData

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.ViewUtils
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk

import com.credeau.collectdevicedata.DataDeviceDataOutputCallback
import com.paytm.pgsdk.PaytmPaymentTransactionCallback

import io.sentry.SentryOptions
import io.sentry.protocol.SentryStackFrame

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.util.UUID

import delegate.DelegateImpl

import media.MimeTypeUtil

import app.core3.Logger2

import org.json.JSONObject

import util.MediaLog
import util.Platform

import core.AsyncAdapterFactory
import app.engine.TaskManager

import sync.SyncAdapterFactory

import futures.FutureListener

import events.Subscriber

import fonts.FontApplier
import fonts.FontCallback

import text.TextHelper

import collection.IntSet

import payment.PaymentResult

import quirks.QuirkSet

import store.StateStore

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase

import player.PlayerState

import clock.TimeSource

import camera.AeModes

import res.ColorRes

import app.compat.MethodResult

/**
 * Shared callback implementation; [tag] selects the behaviour and [slot] holds its delegate.
 */
class EventRouter : CodecAdapterFactory, LoaderFactory, FutureListener, MethodCallHandler, Subscriber,
    FontApplier, DataDeviceDataOutputCallback, com.dexterous.flutterlocalnotifications.f_2, InsetsListener,
    PaytmPaymentTransactionCallback {
    /**
     * Delegate for this instance; its runtime type depends on the constructor, and a method that
     * casts it to a different non-null type throws ClassCastException.
     */
    val slot: Any?
    val tag: Int

    /**
     * Picks the delegate from the id: 25 gets an IntSet built with 9, 11 gets a StateStore, and
     * any other id gets an accessibility node provider, the API 26 variant on Android 8.0 and
     * later.
     */
    constructor(id: Int) {
        tag = id
        slot = when (id) {
            25 -> IntSet(9)
            11 -> StateStore()
            else -> if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderBase(this)
        }
    }

    /**
     * Tag 0 wraps the context in a ContextHolder.
     */
    constructor(context: Context) {
        tag = 0
        slot = ContextHolder(context)
    }

    /**
     * Tag 1 keeps the torch quirk looked up from the set, which may be null;
     * shouldUseFlashModeTorch treats null as no quirk.
     */
    constructor(provider: QuirkSet) {
        tag = 1
        slot = provider.get(TorchFlashRequiredFor3aUpdateQuirk::class.java) as TorchFlashRequiredFor3aUpdateQuirk?
    }

    /**
     * Tag 6 builds a TaskManager bound to the "flutter/keyevent" channel with the JSON codec.
     */
    constructor(messenger: Messenger) {
        tag = 6
        slot = TaskManager(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null)
    }

    /**
     * Tag 24 keeps only the UUID as the delegate.
     */
    constructor(id: UUID, version: Int, data: ByteArray?) {
        tag = 24
        slot = id
    }

    /**
     * Tag 27 stores the argument; the network queries in onMethodCall read its a, b and v()
     * members.
     */
    constructor(networkInfo: io.sentry.clientreport.d_2) {
        tag = 27
        slot = networkInfo
    }

    /**
     * General form that lets the caller pick any tag and delegate directly.
     */
    constructor(tag: Int, delegate: Any?) {
        this.tag = tag
        this.slot = delegate
    }

    /**
     * Records only selections: the index is added to the IntSet when selected is true, and a false
     * value leaves the set unchanged.
     */
    fun onSelectionChanged(index: Int, selected: Boolean) {
        val set = slot as IntSet
        if (selected) {
            set.add(index)
        }
    }

    /**
     * Both holder factories return null, so callers get no node info from this class.
     */
    fun createViewHolder(itemViewType: Int): NodeInfo? = null
    fun createItemHolder(bufferSize: Int): NodeInfo? = null

    /**
     * Reading isSet and timeUs under the shared lock keeps the pair consistent; the value is then
     * stored on the player state and a refresh is requested with true.
     */
    fun updateTimestamp() {
        val owner = slot as PlayerState
        val timeUs: Long
        synchronized(TimeSource.lock) {
            // -9223372036854775807 marks an unset time
            timeUs = if (TimeSource.isSet) TimeSource.timeUs else -9223372036854775807L
        }
        owner.timestampUs = timeUs
        owner.refresh(true)
    }

    /**
     * Converts a Java stack trace into Sentry frames, returning null for a null or empty array and
     * skipping null elements. At most 100 frames are kept, and the list is reversed so that the
     * oldest caller comes first and the most recent call comes last.
     */
    fun buildStackFrames(stackTraceElements: Array<StackTraceElement?>?, includeSentryFrames: Boolean): ArrayList<SentryStackFrame>? {
        if (!stackTraceElements.isNullOrEmpty()) {
            val frames = ArrayList<SentryStackFrame>()
            for (stackTraceElement: StackTraceElement? in stackTraceElements) {
                if (stackTraceElement != null) {
                    val className = stackTraceElement.className

                    // Sentry's own frames are skipped unless requested, except samples and mobile
                    if (includeSentryFrames || !className.startsWith("io.sentry.")
                        || className.startsWith("io.sentry.samples.")
                        || className.startsWith("io.sentry.mobile.")) {

                        // In-app status comes from isInApp, which can be null when neither the
                        // include nor the exclude list matches.
                        val frame = SentryStackFrame()
                        frame.inApp = isInApp(className)
                        frame.module = className
                        frame.function = stackTraceElement.methodName
                        frame.filename = stackTraceElement.fileName

                        // Negative line numbers, as used for unknown or native lines, leave lineno
                        // unset.
                        if (stackTraceElement.lineNumber >= 0) { frame.lineno = stackTraceElement.lineNumber }
                        frame.setNative(stackTraceElement.isNativeMethod)

                        frames.add(frame)
                        if (frames.size >= 100) { break }
                    }
                }
            }

            frames.reverse()
            return frames
        }
        return null
    }

    /**
     * Returns false when no quirk is present. With the quirk it returns true unless the device is
     * on API 28 or later and the resolved mode comes back as 5.
     */
    fun shouldUseFlashModeTorch(): Boolean {
        val quirk: TorchFlashRequiredFor3aUpdateQuirk? = slot as TorchFlashRequiredFor3aUpdateQuirk?
        var shouldUseFlashModeTorch = false
        if (quirk != null) {
            // AE mode 5 is ON_EXTERNAL_FLASH
            val externalFlashSupported = Build.VERSION.SDK_INT >= 28 && AeModes.resolve(quirk.a, 5) == 5
            if (!externalFlashSupported) {
                shouldUseFlashModeTorch = true
            }
        }
        Logger2.debug("UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: $shouldUseFlashModeTorch")
        return shouldUseFlashModeTorch
    }

    @Throws(IOException::class)
    override fun createAdapter(trackId: CodecConfiguration): CodecAdapter {
        // Selection trace: below API 23 the synchronous factory is always used; on API 31 or later
        // the asynchronous one is used; on API 28 to 30 it is asynchronous only if slot is a
        // non-null context whose package manager reports the checked feature. For example, API 30
        // without that feature falls through to the synchronous factory.
        val sdkInt = Platform.sdkInt

        // Asynchronous codecs on API 31+, and on Amazon TV devices from API 28
        if (sdkInt >= 23 && (sdkInt >= 31 || (slot as Context?).let { context ->
                context != null && sdkInt >= 28
                    && context.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")
            })) {
            // The track type is derived from the sample MIME type and passed to the asynchronous
            // factory.
            val trackType = MimeTypeUtil.trackTypeOf(
                trackId.format.sampleMimeType
            )
            MediaLog.info(
                "DMCodecAdapterFactory",
                "Creating an asynchronous MediaCodec adapter for track type " + Platform.trackTypeName(
                    trackType
                )
            )
            return AsyncAdapterFactory(trackType)
                .createAdapter(trackId)
        }

        return SyncAdapterFactory().createAdapter(trackId)
    }

    /**
     * Null or empty names count as in-app. Include prefixes are checked before exclude prefixes,
     * so a class matching both is in-app; a class matching neither gives null.
     */
    fun isInApp(className: String?): Boolean? {
        if (className.isNullOrEmpty()) return true
        val init = slot as SentryOptions

        for (include in init.inAppIncludes) { if (className.startsWith(include)) { return true } }
        for (exclude in init.inAppExcludes) { if (className.startsWith(exclude)) { return false } }

        return null
    }

    override fun createFetcher(
        factories: MultiLoaderFactory,
    ): Loader {
        // Builds the Uri-to-InputStream loader from the multi-factory and wraps it with the
        // Resources held in slot.
        val klass = factories.build(Uri::class.java, InputStream::class.java)
        return ResourceLoader(slot as Resources, klass)
    }

    /**
     * No accessibility actions are handled; every request reports false.
     */
    fun onPerformAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * Each of these payment errors reports failure with no response map and either a fixed message
     * or the text supplied by the SDK.
     */
    override fun onBackPressedCancelTransaction() { (slot as PaymentResult).failure(null, "Back Pressed") }
    override fun onErrorLoadingWebPage(errorCode: Int, inErrorMessage: String, inFailingUrl: String) { (slot as PaymentResult).failure(null, inErrorMessage) }
    override fun networkNotAvailable() { (slot as PaymentResult).failure(null, "Network Not Available") }
    override fun clientAuthenticationFailed(s: String) { (slot as PaymentResult).failure(null, s) }
    override fun onErrorProceed(s: String) { (slot as PaymentResult).failure(null, s) }
    override fun someUIErrorOccurred(s: String) { (slot as PaymentResult).failure(null, s) }

    /**
     * With a bundle, every key is copied into a string map and sent with the fixed "Transaction
     * Cancel" message, and message is not used; without a bundle, message is used, falling back to
     * the fixed text when it is null.
     */
    override fun onTransactionCancel(message: String?, bundle: Bundle?) {
        if (bundle != null) {
            val reqMap: MutableMap<String, String?> = HashMap()
            for (key in bundle.keySet()) reqMap[key] = bundle.getString(key)
            (slot as PaymentResult).failure(reqMap, "Transaction Cancel")
        } else {
            (slot as PaymentResult).failure(null, message ?: "Transaction Cancel")
        }
    }

    /**
     * Success is reported only when the STATUS entry equals "TXN_SUCCESS". Any other status fails
     * with the RESPMSG entry as the message, and a null bundle fails with "Error" and no map.
     */
    override fun onTransactionResponse(bundle: Bundle?) {
        val reqMap: MutableMap<String, String?> = HashMap()
        if (bundle != null) {
            for (key in bundle.keySet()) reqMap[key] = bundle.getString(key)
            if (reqMap["STATUS"] == "TXN_SUCCESS") (slot as PaymentResult).success(reqMap) else (slot as PaymentResult).failure(reqMap, reqMap["RESPMSG"])
        } else {
            (slot as PaymentResult).failure(null, "Error")
        }
    }

    /**
     * Cancels any pending font callback so that a late load cannot override this typeface;
     * recalculation runs only when the typeface actually differs from the current one.
     */
    override fun onTypefaceChanged(typeface: Typeface?) {
        val helper = slot as TextHelper
        val header: FontCallback? = helper.fontCallback
        header?.cancelled = true
        if (helper.currentTypeface != typeface) {
            helper.currentTypeface = typeface
            helper.recalculate(false)
        }
    }

    /**
     * Forwards the granted flag as the channel result.
     */
    override fun f(granted: Boolean) { (slot as FlutterResult).success(granted) }

    /**
     * Applies insets to the action-mode view's margins and keeps a status guard view sized to the
     * top inset. The top inset is consumed, becoming 0 for the views dispatched next, when a guard
     * exists and the action mode does not overlay the content. If the view lacks margin layout
     * params, the guard is simply hidden.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsData): WindowInsetsData {
        val topOffset = insets.top()
        var newTopOffset = insets.top()
        val header = slot as DelegateImpl
        val visible: Boolean
        if (header.actionModeView != null && header.actionModeView.getLayoutParams() is ViewGroup.MarginLayoutParams) {
            val lp = header.actionModeView.getLayoutParams() as ViewGroup.MarginLayoutParams
            val show = header.actionModeView.isShown()
            val layoutChanged: Boolean

            if (show) {
                // The two rectangles are allocated once and reused on later inset passes to avoid
                // allocating on each call.
                if (header.tempRect1 == null) { header.tempRect1 = Rect(); header.tempRect2 = Rect() }

                val systemWindowInsetRect = header.tempRect1
                val contentInsetsRect = header.tempRect2

                systemWindowInsetRect.set(insets.left(), insets.top(), insets.right(), insets.bottom())
                // When the reflective method is available, it adjusts the system window rect in
                // place on the sub-decor; a failed call is only logged, and the raw insets are
                // used.
                val computeFitSystemWindows: Method? = ViewUtils.a
                if (computeFitSystemWindows != null) {
                    try {
                        computeFitSystemWindows.invoke(header.subDecor, systemWindowInsetRect, contentInsetsRect)
                    } catch (e: Exception) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                    }
                }
                val newTopOffset2 = systemWindowInsetRect.top
                val newLeftOffset = systemWindowInsetRect.left
                val newRightOffset = systemWindowInsetRect.right
                // Persistent left and right insets of the sub-decor become the guard's side
                // margins, and default to 0 when the root insets are unavailable.
                val persistentInsetTypes: WindowInsetsData? = RootInsets.of(header.subDecor)
                var persistentLeftOffset = 0
                if (persistentInsetTypes != null) persistentLeftOffset = persistentInsetTypes.left()
                var persistentRightOffset = 0
                if (persistentInsetTypes != null) persistentRightOffset = persistentInsetTypes.right()

                val insetsChanged = if (lp.topMargin != newTopOffset2 || lp.leftMargin != newLeftOffset || lp.rightMargin != newRightOffset) {
                    lp.topMargin = newTopOffset2
                    lp.leftMargin = newLeftOffset
                    lp.rightMargin = newRightOffset

                    true
                } else false

                val context = header.context

                // The guard is created only once a positive top inset appears. It starts as GONE,
                // with its height set to the new top margin, and is appended to the sub-decor,
                // since index -1 adds it at the end.
                if (newTopOffset2 > 0 && header.statusGuard == null) {
                    header.statusGuard = View(context)
                    header.statusGuard!!.visibility = View.GONE
                    val frameLayout_lp: FrameLayout.LayoutParams =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            lp.topMargin,
                            Gravity.TOP or Gravity.LEFT
                        )
                    frameLayout_lp.leftMargin = persistentLeftOffset
                    frameLayout_lp.rightMargin = persistentRightOffset
                    header.subDecor.addView(header.statusGuard, -1, frameLayout_lp)
                } else {
                    if (header.statusGuard != null) {
                        val statusBarBackgroundLp = header.statusGuard!!.getLayoutParams() as ViewGroup.MarginLayoutParams
                        // An existing guard is re-laid out only when its height or side margins no
                        // longer match, which avoids needless layout passes.
                        if (statusBarBackgroundLp.height != lp.topMargin
                            || statusBarBackgroundLp.leftMargin != persistentLeftOffset || statusBarBackgroundLp.rightMargin != persistentRightOffset) {
                            statusBarBackgroundLp.height = lp.topMargin
                            statusBarBackgroundLp.leftMargin = persistentLeftOffset
                            statusBarBackgroundLp.rightMargin = persistentRightOffset
                            header.statusGuard!!.setLayoutParams(statusBarBackgroundLp)
                        }
                    }
                }

                val visible1 = header.statusGuard != null
                // The colour is chosen only when the guard is about to become visible, based on
                // the light-status-bar flag of its window.
                if (visible1 && header.statusGuard!!.visibility != View.VISIBLE) {
                    // 0x2000: light status bar flag
                    header.statusGuard!!.setBackgroundColor(
                        if (header.statusGuard!!.windowSystemUiVisibility and 0x2000 != 0) {
                            context.getColor(ColorRes.abc_decor_view_status_guard_light)
                        } else {
                            context.getColor(ColorRes.abc_decor_view_status_guard)
                        }
                    )
                }

                // The status guard takes the top inset unless the action mode overlays the content
                if (!header.overlayActionMode && visible1) { newTopOffset = 0 }

                visible = visible1
                layoutChanged = insetsChanged
            } else if (lp.topMargin != 0) {
                lp.topMargin = 0
                visible = false
                layoutChanged = true
            } else {
                visible = false
                layoutChanged = false
            }

            // Layout params are pushed back only on a change, so unchanged insets cause no
            // relayout.
            if (layoutChanged) { header.actionModeView.setLayoutParams(lp) }
        } else {
            visible = false
        }

        // Guard visibility is synced on every pass, including the paths where the action-mode view
        // is hidden or missing.
        if (header.statusGuard != null) {
            header.statusGuard!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // The original insets object is reused when the top value is unchanged; otherwise a copy
        // with the new top value and the other sides unchanged is dispatched.
        return ViewInsets.dispatch(v, if (topOffset == newTopOffset
            ) insets else insets.replace(
            insets.left(),
            newTopOffset,
            insets.right(),
            insets.bottom()
        ))
    }

    /**
     * Results of this kind are ignored.
     */
    override fun onSuccess(result: Any?) {}
    /**
     * Reports a second concurrent permission request as an error on the pending result.
     */
    override fun j() { (slot as FlutterResult).error(null, "permissionRequestInProgress", "Another permission request is already in progress") }
    /**
     * The JSON payload is sent to the channel as its string form.
     */
    override fun onSuccess(data: JSONObject) { (slot as MethodResult).success(data.toString()) }
    override fun onFailure(message: String) {
        Log.e("GatorSDK", message)
        (slot as MethodResult).error(null, "GatorSDK", message)
    }
    /**
     * A failed future closes the camera frame held in slot, so the frame is released even on
     * failure.
     */
    override fun onFailure(t: Throwable) { (slot as CameraFrame).close() }

    /**
     * Tag 7 routes spell-check calls to the wrapped target. Any other tag answers network queries
     * through the object held in slot, and unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: FlutterResult) {
        val method: String? = call.method
        val arguments: Any? = call.arguments
        when (tag) {
            7 -> {
                val wrapper = slot as TaggedHandler
                // With a null target, no branch runs and the call receives no answer from this
                // method.
                val mSpellCheckerSessionListener: io.flutter.plugin.editing.f_2? = wrapper.target as io.flutter.plugin.editing.f_2?

                if (mSpellCheckerSessionListener != null) {

                    when (method) {
                        "SpellCheck.initiateSpellCheck" -> try {
                            // Arguments are expected as a list with the locale at index 0 and the
                            // text at index 1.
                            val list = arguments as ArrayList<*>
                            val locale: String? = list[0] as String?
                            val text: String? = list[1] as String?
                            mSpellCheckerSessionListener.a(locale, text, result as MethodResult)
                        } catch (exception: IllegalStateException) {
                            (result as MethodResult).error(
                                null,
                                "error",
                                exception.message
                            )
                        }
                        else -> (result as MethodResult).notImplemented()
                    }

                }
            }

            else -> {
                when (method) {
                    "wifiName" -> {
                        // Returns the SSID of the current connection from the WifiManager held in
                        // field a.
                        val wifiInfo: WifiInfo = ((slot as io.sentry.clientreport.d_2).a as WifiManager).connectionInfo
                        (result as MethodResult).success(wifiInfo.ssid)
                    }

                    "wifiSubmask" -> {
                        // The empty initial value is returned when no non-loopback IPv4 address is
                        // found on the interface.
                        var submask: String? = ""

                        // The string from v() is resolved to an address, and the network interface
                        // that owns it supplies the address list.
                        val ip: String = (slot as io.sentry.clientreport.d_2).v()
                        val addr = InetAddress.getByName(ip)
                        val networkInterface: NetworkInterface = NetworkInterface.getByInetAddress(addr)
                        val addresses: List<InterfaceAddress> = networkInterface.interfaceAddresses

                        for (address: InterfaceAddress in addresses) {
                            if (!address.address.isLoopbackAddress) {
                                val inetAddress: InetAddress = address.address

                                if (inetAddress is Inet4Address) {
                                    // Build the netmask by arithmetic right shifts of the sign bit
                                    var shift = address.networkPrefixLength - 1
                                    var maskaddr: Int = Int.MIN_VALUE
                                    while (shift > 0) {
                                        maskaddr = maskaddr shr 1
                                        shift--
                                    }
                                    val m = maskaddr shr 24 and 0xff
                                    val m1 = maskaddr shr 16 and 0xff
                                    val m2 = maskaddr shr 8 and 0xff
                                    val m3 = maskaddr and 0xff
                                    val maskAddress: InetAddress? = InetAddress.getByName("$m.$m1.$m2.$m3")
                                    if (maskAddress != null) {
                                        submask = maskAddress.hostAddress
                                        break
                                    }
                                }
                            }
                        }

                        (result as MethodResult).success(submask)
                    }

                    "wifiIPv6Address" -> {
                        // Takes the first non-loopback IPv6 address on the interface, or null if
                        // none is found.
                        var ipv6: String? = null
                        val addr: InetAddress? = InetAddress.getByName((slot as io.sentry.clientreport.d_2).v())
                        val networkInterface: NetworkInterface? =
                            NetworkInterface.getByInetAddress(addr)
                        val interfaceAddresses = networkInterface!!.interfaceAddresses
                        val iterator = interfaceAddresses.iterator()
                        while (iterator.hasNext()) {
                            val interfaceAddress = iterator.next()
                            val address = interfaceAddress.address
                            if (address.isLoopbackAddress) {
                                continue
                            }
                            if (address is Inet6Address) {
                                val addr6 = address.hostAddress
                                if (addr6 != null) {
                                    // Drops any zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                                    ipv6 = addr6.split("%").toTypedArray()[0]
                                    break
                                }

                            }
                        }
                        (result as MethodResult).success(ipv6)
                    }

                    "wifiBSSID" -> {
                        // BSSID of the current connection, which may be null.
                        val bss_id: String? =
                            ((slot as io.sentry.clientreport.d_2).a as WifiManager).connectionInfo.bssid

                        (result as MethodResult).success(bss_id)
                    }

                    "wifiIPAddress" -> {
                        // Returns the string from v() as it is.
                        val ip: String = (slot as io.sentry.clientreport.d_2).v()
                        (result as MethodResult).success(ip)
                    }

                    "wifiBroadcast" -> {
                        // Only IPv4 interface addresses carry a broadcast address, so the first
                        // non-loopback entry that has one is used; the result is null if there is
                        // none.
                        var broadcast: String? = null

                        val ip: String = (slot as io.sentry.clientreport.d_2).v()
                        val addr = InetAddress.getByName(ip)
                        val networkInterface: NetworkInterface? = NetworkInterface.getByInetAddress(addr)

                        val addresses: List<InterfaceAddress> = networkInterface!!.interfaceAddresses

                        for (address: InterfaceAddress in addresses) {
                            if (!address.address.isLoopbackAddress) {
                                val b = address.broadcast
                                if (b != null) {
                                    broadcast = address.broadcast.hostAddress
                                    break
                                }
                            }
                        }
                        (result as MethodResult).success(broadcast)
                    }

                    "wifiGatewayAddress" -> {
                        var gatewayAddress: String? = null
                        // On Android 12 and later, the value is read from the DHCP server address
                        // of the active network's link properties, and may be null at any step.
                        // Earlier versions convert the gateway from the WifiManager's DHCP info
                        // using the static n helper.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val connectivityManager = (slot as io.sentry.clientreport.d_2).b as ConnectivityManager?
                            val linkProperties = connectivityManager?.getLinkProperties(connectivityManager.activeNetwork)
                            gatewayAddress = linkProperties?.dhcpServerAddress?.hostAddress
                        } else {
                            val mWifiManager: WifiManager = (slot as io.sentry.clientreport.d_2).a as WifiManager
                            val dhcpInfo: DhcpInfo? = mWifiManager.dhcpInfo
                            if (dhcpInfo != null) {
                                gatewayAddress =
                                    io.sentry.clientreport.d_2.n(dhcpInfo.gateway)
                            }
                        }
                        (result as MethodResult).success(gatewayAddress)
                    }

                    else -> (result as MethodResult).notImplemented()
                }
            }
        }
    }
}
