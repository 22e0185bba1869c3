/*
 * One class implements many unrelated callback interfaces, and each constructor fixes an integer
 * kind and builds or stores the target object that the callbacks act on. Every override casts
 * target to the one type it needs, so an instance answers only the callbacks that match the object
 * it was built with; any other call fails with a ClassCastException. The companion holds a lazily
 * created shared instance, a factory for accessibility collection items and an exception builder
 * that collectExceptions calls once per throwable it visits. The callbacks cover a payment HTTP
 * call, popup menu hover timing, Flutter method replies, window insets, collapsed button sizes and
 * camera future results.
 */
package app.adapters

import app.accessibility.ViewCommand
import app.camera.ReplyCallback
import app.camera.ResultBridge
import app.task.CameraException
import app.channel.FlutterResult
import app.channel.MethodCall
import app.channel.MethodCallHandler
import app.compat.CompoundButtonHelper
import app.compat.MethodResult
import app.concurrent.WorkerThreadFactory
import app.converters.ResponseConverter
import app.core3.HandlerFactory
import app.fab.CollapsedSize
import app.futures.FutureResultCallback
import app.handlers.EventRouter
import app.insets.InsetsListener
import app.io.CloseableSession
import app.lifecycle.DeferredAction
import app.lifecycle.InsetsSnapshot
import app.loaders.Loader
import app.loaders.LoaderFactory
import app.loaders.LoaderRegistry
import app.loaders.ResourceUriLoader
import app.media.AudioAttributesApi29
import app.media.AudioAttributesApi32
import app.media.AudioAttributesSpec
import app.menu.MenuEntry
import app.menu.MenuModel
import app.menu.PopupController
import app.menu.ShownMenu
import app.padding.InitialPadding
import app.payment.PaymentSession
import app.plugin.PluginState
import app.quirks.CameraRegistry
import app.runnables.CallbackRunnable
import app.tasks.TaskRegistry
import app.util.SystemInfo
import app.work.DefaultPolicy
import app.work.FallbackPolicy
import app.work.Registration
import app.work.RegistrationOptions

import android.app.Activity
import android.app.ActivityManager
import android.app.job.JobParameters
import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo

import androidx.appcompat.widget.z0_2
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.viewpager2.widget.ViewPager2

import com.credeau.collectdevicedata.DataDeviceDataCallback
import com.dexterous.flutterlocalnotifications.f_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.messaging.u_2
import com.google.gson.Gson
import com.paytm.pgsdk.PaytmPGActivity
import com.paytm.pgsdk.model.ProcessTransactionInfo
import com.squareup.picasso.U_2
import com.squareup.picasso.q_2

import io.sentry.exception.a_2
import io.sentry.protocol.A_2
import io.sentry.protocol.l
import io.sentry.protocol.t_2

import java.io.IOException
import java.util.ArrayDeque
import java.util.HashSet
import java.util.Optional
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Callback object shared by several unrelated call sites; [kind] selects the variant
 * and [target] holds the object it works on.
 */
class MultiAdapter(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : LoaderFactory, MethodCallHandler, InsetsListener, FutureResultCallback, CollapsedSize, ViewCommand,
    DataDeviceDataCallback, f_2, Callback, OnCompleteListener<Any?>, ResponseConverter, z0_2 {

    companion object {
        @JvmField
        var instance: MultiAdapter? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MultiAdapter {
            if (instance == null) {
                instance = MultiAdapter(0)
            }
            return instance!!
        }

        @JvmStatic
        fun obtainCollectionItem(selected: Boolean, rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int): MultiAdapter {
            // Kind 8 wraps the platform collection-item info, with the heading flag always passed
            // as false and selected passed last.
            return MultiAdapter(8, AccessibilityNodeInfo.CollectionItemInfo.obtain(
            rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
        )}

        /**
         * Builds a fresh exception object from the throwable: the name without its package, the
         * package name, the message, the thread id and the given mode. For java.io.IOException in
         * package java.io, the name becomes "IOException" and the package "java.io"; a class with
         * no package keeps its full name and gets a null package.
         */
        @JvmStatic
        fun buildSentryException(throwable: Throwable, mode: l, currentThreadId: Long?, frames: List<*>?, snapshot: Boolean): t_2 {
            var name = throwable.javaClass.name
            val message = throwable.message
            val javaPackage: Package? = throwable.javaClass.getPackage()

            // The type is reported without its package; the package goes into the module field.
            if (javaPackage != null) {
                name = name.replace(javaPackage.name + ".", "")
            }
            var packageName: String? = null
            if (javaPackage != null) {
                packageName = javaPackage.name
            }

            val exception = t_2()
            // A stacktrace is attached only when frames is non-null and non-empty, and the
            // snapshot flag is only ever set on it in that case.
            if (frames != null && frames.isNotEmpty()) {
                val stacktrace = A_2(frames)
                if (snapshot) {
                    stacktrace.c = true
                }
                exception.e = stacktrace
            }
            exception.d = currentThreadId
            exception.a = name
            exception.f = mode
            exception.c = packageName
            exception.b = message
            return exception
        }
    }

    constructor(jobParameters: JobParameters) : this(14, jobParameters)
    /**
     * Kind 26 builds audio attributes from the spec's content type; the two extra setters run only
     * on SDK 29 or later and SDK 32 or later, so older devices use the builder defaults.
     */
    constructor(attributes: AudioAttributesSpec) : this(26,
        AudioAttributes.Builder().setContentType(attributes.contentType).setFlags(0).setUsage(1).apply {
            val sdkInt = SystemInfo.sdkInt
            if (sdkInt >= 29) {
                AudioAttributesApi29.setAllowedCapturePolicy(this, 1)
            }
            if (sdkInt >= 32) {
                AudioAttributesApi32.setSpatializationBehavior(this, 0)
            }
        }.build()
    )
    constructor(context: Context) : this(
        18,
        run {
            val keyBuilder = U_2.a
            val systemService = context.getSystemService("activity") as ActivityManager
            // A seventh of the app's memory class (large heap when requested), in bytes.
            val maxSize = ((if ((context.applicationInfo.flags and 0x100000) != 0) systemService.largeMemoryClass
                else systemService.memoryClass) * 1048576L / 7L).toInt()
            q_2(maxSize)
        }
    )

    constructor(source: TrackSource) : this(4, TrackListFactory.wrap(source))

    /**
     * Kind 1 looks up the camera cropping quirk, which may be null; kind 19 gets a handler on the
     * main looper; every other kind starts with a null target.
     */
    constructor(kind: Int) : this(kind, if (kind == 1) CameraRegistry.quirks.get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk? else if (kind == 19) HandlerFactory.create(
        Looper.getMainLooper()) else null)

    constructor(registration: Registration, options: RegistrationOptions) : this(2, registration) {
        val defaultPolicy = DefaultPolicy.instance
        val fallbackPolicy = FallbackPolicy.instance
    }

    /**
     * With no core threads and a SynchronousQueue, each task goes straight to an idle thread or to
     * a new one, and threads idle for 60 seconds end, so the pool can shrink to zero.
     */
    constructor(threadFactory: WorkerThreadFactory) : this(10, ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory))

    /**
     * Width, height and both paddings all come from the button's collapsed values, so the
     * collapsed shape is sized from the same fields as createLayoutParams.
     */
    override fun getWidth(): Int {
        return (target as ExtendedFloatingActionButton).collapsedSize
    }

    fun createSnapshot(): TrackList {
        val map = (target as CollectionsUtils).asMap()
        val snapshot = TrackSnapshot()
        val result = TrackList(map)
        result.snapshot = snapshot
        return result
    }

    override fun f(granted: Boolean) {
        (target as FlutterResult).success(granted)
    }

    /**
     * Clears every pending hover callback, then finds this menu among the shown menus by identity.
     * If the menu is not shown, nothing is scheduled; otherwise the menu after it (or null when it
     * is the last one) goes into the deferred action.
     */
    override fun p(menu: MenuModel?, item: MenuEntry?) {
        val popup = target as PopupController
        var next: ShownMenu?
        popup.hoverHandler.removeCallbacksAndMessages(null)
        val size = popup.shownMenus.size
        var index = -1
        for (index2 in 0 until size) {
            if (menu === (popup.shownMenus.get(index2) as ShownMenu).menu) {
                index = index2
                break
            }
        }
        if (index != -1) {
            next = null
            if (index + 1 < popup.shownMenus.size) {
                next = popup.shownMenus.get(index + 1) as ShownMenu
            }
            val obtain = DeferredAction(this, next, item, menu, 6, false)
            // Runs 200 ms from now, tagged with the menu so it can be cancelled.
            popup.hoverHandler.postAtTime(obtain, menu, SystemClock.uptimeMillis() + 200)
        }
    }

    override fun getStartPadding(): Int {
        return (target as ExtendedFloatingActionButton).collapsedPadding
    }

    override fun getEndPadding(): Int {
        return (target as ExtendedFloatingActionButton).collapsedPadding
    }

    /**
     * Parses the response body into transaction info. The callback is posted to the UI thread when
     * the info carries a transaction, and otherwise gets null; in both cases the payment activity
     * is then finished. A null body leaves the callback uncalled and the activity open.
     */
    override fun onResponse(call: Call, response: Response) {
        val activity: Activity = (target as PaymentSession).activity as PaytmPGActivity
        val responseBody: ResponseBody? = response.body
        if (responseBody != null) {
            try {
                val processTransactionInfo: ProcessTransactionInfo? = Gson().fromJson(
                    responseBody.string(),
                    ProcessTransactionInfo::class.java
                )
                val paytmPaymentTransactionCallback = TransactionManager.getInstance().getTransactionCallback()
                try {
                    // A null parse result makes the !! throw here, and the inner catch turns that
                    // into a null callback response.
                    if (processTransactionInfo!!.body.txnInfo != null) {
                        activity.runOnUiThread(
                            CallbackRunnable(
                                21,
                                processTransactionInfo,
                                paytmPaymentTransactionCallback
                            )
                        )
                    } else {
                        paytmPaymentTransactionCallback.onTransactionResponse(null)
                    }
                } catch (e: java.lang.Exception) {
                    paytmPaymentTransactionCallback.onTransactionResponse(null)
                }
                activity.finish()
                responseBody.close()
            } catch (exception: java.lang.Exception) {
                ErrorReporter.report(exception)
                TransactionManager.getInstance().getTransactionCallback().onTransactionResponse(null)
                activity.finish()
            }
        }
    }

    /**
     * Removes only the callbacks posted with this menu as their token, which cancels the 200 ms
     * action that p scheduled for it.
     */
    override fun a(menu: MenuModel?, item: MenuEntry?) {
        (target as PopupController).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun j() {
        (target as FlutterResult).error(null, "permissionRequestInProgress", "Another permission request is already in progress")
    }

    /**
     * Walks a throwable, its suppressed throwables and its cause chain, adding one built exception
     * per throwable to the front of the deque, so the deque ends up in reverse visiting order. Ids
     * come from the shared counter.
     */
    fun collectExceptions(e0: Throwable?, exceptionIdCounter: AtomicInteger, alreadySeenSenteExceptions: HashSet<Throwable>, exceptions: ArrayDeque<t_2>, mechanismType: String?) {
        var throwable = e0
        var mechanismType = mechanismType
        var currentId = exceptionIdCounter.get()

        // add returns false for a throwable already in the set, which ends the walk when a cause
        // chain loops back on itself.
        while (throwable != null && alreadySeenSenteExceptions.add(throwable)) {
            if (mechanismType == null) {
                mechanismType = "chained"
            }
            val mode: l
            val thread: Thread
            val snapshot: Boolean
            // A wrapper supplies its own mode, thread and snapshot flag, and the walk goes on with
            // the throwable it wraps; any other throwable gets a new mode and the current thread.
            if (throwable is a_2) {
                mode = throwable.a
                val exceptionThrowable = throwable.b
                thread = throwable.c
                snapshot = throwable.d
                throwable = exceptionThrowable
            } else {
                mode = l()
                thread = Thread.currentThread()
                snapshot = false
            }
            val isCrashed: Boolean = false == mode.d
            val stackTrace = throwable!!.stackTrace
            val frames = (target as EventRouter).buildStackFrames(stackTrace, isCrashed)
            exceptions.addFirst(buildSentryException(throwable, mode, thread.id, frames, snapshot))

            // The mechanism type is written only when the mode has none: the caller's value for
            // the first throwable, then "suppressed" or "chained".
            if (mode.a == null) {
                mode.a = mechanismType
            }

            // With the counter at 0, the first throwable gets i = 0 and h = 1. A suppressed child
            // starts from the counter, so it gets i = 1 and h = 2, and the cause that follows
            // still gets i = 1 (its parent's id) and h = 3.
            if (exceptionIdCounter.get() >= 0) {
                mode.i = currentId
            }

            currentId = exceptionIdCounter.incrementAndGet()
            mode.h = currentId

            val suppressed: Array<Throwable>? = throwable.suppressed
            if (suppressed != null && suppressed.isNotEmpty()) {
                for (exceptionThrowable2 in suppressed) {
                    collectExceptions(exceptionThrowable2, exceptionIdCounter, alreadySeenSenteExceptions, exceptions, "suppressed")
                }
            }
            // Resetting the type means every cause after the first throwable is marked "chained".
            mechanismType = null
            throwable = throwable.cause
        }
    }


    override fun createLayoutParams(): ViewGroup.LayoutParams {
        val button = target as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(
            button.collapsedSize,
            button.collapsedSize
        )
    }

    /**
     * The target converter's result is wrapped so that a null result becomes Optional.empty() and
     * not null.
     */
    override fun parseBody(body: Any?): Any? {
        val responseBody = body as ResponseBody
        return Optional.ofNullable(
            (target as ResponseConverter).parseBody(responseBody)
        )
    }

    override fun getHeight(): Int {
        return (target as ExtendedFloatingActionButton).collapsedSize
    }

    /**
     * Builds the registry's Uri-to-file-descriptor loader and wraps it with the app resources held
     * as target.
     */
    override fun createLoader(x: LoaderRegistry): Loader {
        val loader = x.build(Uri::class.java, ParcelFileDescriptor::class.java)
        val resources = target as Resources
        return ResourceUriLoader(resources, loader)
    }

    /**
     * Stores the bottom, left and right insets only when the bar's matching flags are set. Only a
     * change on the left or right side cancels the two pending objects and calls J and then I; a
     * change in the bottom inset alone does not.
     */
    override fun onApplyInsets(view: View?, insets: InsetsSnapshot, padding: InitialPadding?): InsetsSnapshot {
        val bar = target as BottomAppBar
        if (bar.f0) {
            bar.m0 = insets.bottomInset()
        }
        var leftChanged = false
        var rightChanged = false
        if (bar.g0) {
            leftChanged = bar.o0 != insets.leftInset()
            bar.o0 = insets.leftInset()
        }
        if (bar.h0) {
            rightChanged = bar.n0 != insets.rightInset()
            bar.n0 = insets.rightInset()
        }
        if (leftChanged || rightChanged) {
            bar.b0?.cancel()
            bar.a0?.cancel()
            bar.J()
            bar.I()
        }
        return insets
    }

    /**
     * The integer result is widened to Long before it is sent back through the bridge.
     */
    override fun onSuccess(result: Any?) {
        val value = result as Int
        ResultBridge.success(value.toLong(), target as ReplyCallback)
    }

    /**
     * A CameraException is reported as a successful null reply, and any other failure is passed on
     * as an error.
     */
    override fun onFailure(reason: Throwable) {
        if (reason is CameraException) {
            ResultBridge.success(null, target as ReplyCallback)
        } else {
            ResultBridge.failure(reason, target as ReplyCallback)
        }
    }

    override fun onSuccess() {
        (target as MethodResult).success("Background Process Stopped")
    }

    /**
     * The message is logged and also used as the error details, with a null error code.
     */
    override fun onFailure(message: String?) {
        Log.e("GatorSDK", message)
        (target as MethodResult).error(null, "GatorSDK", message)
    }

    override fun onComplete(task: Task<Any?>) {
        val state = TaskRegistry.state
        (target as CloseableSession).close()
    }

    /**
     * Moves the held pager to one item before the given pager's current item (from 3 to 2, for
     * example), smoothly and only when its flag r is set. It returns true in every case.
     */
    override fun scrollPage(len: View?): Boolean {
        val nextTabIndex: Int = (len as ViewPager2).currentItem - 1
        val nav = target as u_2
        val viewPager = nav.d as ViewPager2
        if (viewPager.r) {
            viewPager.c(nextTabIndex, true)
        }
        return true
    }

    override fun onMethodCall(p: MethodCall, r: FlutterResult) {
        when (kind) {
            5 -> {
                target as PluginState
                return
            }
            else -> {
                val method: String = p.method
                val helper = target as CompoundButtonHelper
                // Handles "put" and "get" on the restoration data; every other method name is
                // answered with notImplemented.
                if (method != "get") {
                    if (method != "put") {
                        (r as MethodResult).notImplemented()
                    } else {
                        // The stored bytes may be null when the caller sends no arguments, and the
                        // reply is null.
                        helper.restorationData = p.arguments as ByteArray?
                        (r as MethodResult).success(null)
                    }
                } else {
                    // The flag is set before the check, so a request counts as made even when its
                    // reply is held back.
                    helper.dataRequested = true
                    // Hold the reply until data is available when waiting for it is enabled.
                    if (!helper.engineHasData && helper.waitForData) {
                        helper.pendingResult = r as MethodResult
                    } else {
                        val map = CompoundButtonHelper.buildMessage(helper.restorationData as ByteArray?)
                        (r as MethodResult).success(map)
                    }
                }
                return
            }
        }
    }

    /**
     * A network failure gives the transaction callback null and closes the payment activity, as
     * the parse failure in onResponse does.
     */
    override fun onFailure(call: Call, e: IOException) {
        val session = target as PaymentSession
        TransactionManager.getInstance().getTransactionCallback().onTransactionResponse(null)
        (session.activity as PaytmPGActivity).finish()
    }
}
