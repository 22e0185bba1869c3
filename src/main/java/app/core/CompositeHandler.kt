/*
 * CompositeHandler implements many unrelated callback interfaces in one class, and the integer
 * index decides which role an instance plays and what object the shared context field holds. Most
 * secondary constructors fix an index and store their collaborator in context, such as a
 * preference store, a logger, a method channel, a class loader, a color string or a deque of
 * parsers. Each interface method then casts context to the type its role expects. A mismatched
 * role is therefore not caught at construction but only when a method's cast fails. Among the
 * instance methods, only onMenuChanged, onMenuItemSelected and toString branch on index
 * themselves. The companion object offers a lazily created process-wide instance and a factory for
 * camera dynamic range profiles.
 */
package app.core

import app.lifecycle.InsetsListener
import app.lifecycle.ViewHelper
import app.lifecycle.WindowInsetsState

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.Build
import android.os.PersistableBundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.profileinstaller.ProfileInstallReceiver

import audio.AudioSource
import bindings.IndexedBinding
import bridge.CallChannel
import bridge.LocalizationHandler
import camera.CameraUseCase
import cameracompat.CharacteristicsCompat
import camlog.CameraLog
import channel.CallHandler
import channel.CallResult
import channel.JsonCallCodec
import channel.MethodInvocation
import checks.StateChecks

import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.navigation.NavigationBarView
import com.moengage.core.internal.data.reports.DataSyncJob
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

import decoding.HeaderParser
import delays.SyncDelayMessage
import delegate.DelegateImpl
import delegate.ToolbarBar
import dynamicrange.DynamicRangeDefaults
import dynamicrange.ProfilesApi33
import encoding.DataEncoder
import encoding.EncodeOptions
import engine.Messenger
import factories.CompositeFactory
import fetcher.AssetPathFetcher
import fetcher.Fetcher
import futures.FutureResultCallback
import inject.CachingProvider
import inject.ContextProvider
import instances.SdkInstances

import io.flutter.plugins.videoplayer.n_2
import io.sentry.H0_2
import io.sentry.android.core.G_2
import io.sentry.android.core.K_2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.HashMap

import jobresults.ScheduleResultMessage
import jobs.SyncJobMeta
import jobutils.JobBuilderHelper

import kotlin.jvm.internal.Ref

import loader.AssetFetcherSource
import loader.AssetLoader
import loader.Loader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import localization.StringProvider
import logging.SdkLogger
import logs.LogHelper
import menu.MenuModel
import menu.MenuModelListener
import menu.MenuPresenterListener

import org.json.JSONException
import org.json.JSONObject

import pdfsource.PdfSource
import pool.BufferPool
import profile.InstallDiagnostics
import providers.ClockSource
import providers.ContextSource
import quirks.QuirkSet
import reply.ReplyResult
import reports.ScheduleLogMessage
import requests.RequestFragment
import requests.RequestTreeNode
import sdk.SdkInstance
import shared.Holder
import sync.SyncLogMessage
import sync.SyncTypeLogMessage
import sync.TriggerPoint
import utils.Chars
import webview.HostRegistrar

/** Multi-purpose handler; [index] selects how the shared members behave and what [context] holds. */
open class CompositeHandler(
    @JvmField val index: Int,
    @JvmField var context: Any?,
) : FutureResultCallback, LoaderFactory, AssetFetcherSource, DataEncoder, CallHandler, RequestTreeNode,
    InstallDiagnostics, InsetsListener, MenuModelListener, MenuPresenterListener, PdfSource {

    /**
     * cachedInstance is filled on the first getInstance call and returned by every later call in
     * the process.
     */
    companion object {
        @JvmField
        var cachedInstance: CompositeHandler? = null

        /**
         * Returns an index 1 handler wrapping the camera's DynamicRangeProfiles only when the
         * device runs API 33 or newer and the characteristics report profiles. On API 32 and
         * below, or when the key is absent, it returns DynamicRangeDefaults.DEFAULT instead. On
         * API 33 and up, characteristics must not be null, because the !! throws.
         */
        @JvmStatic
        fun fromCharacteristics(characteristics: CharacteristicsCompat?): CompositeHandler {
            val sdkInt = Build.VERSION.SDK_INT
            var handler: CompositeHandler? = null
            if (sdkInt >= 33) {
                val profiles = characteristics!!.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES
                ) as DynamicRangeProfiles?
                if (profiles != null) {
                    StateChecks.check(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdkInt >= 33
                    )
                    handler = CompositeHandler(1, ProfilesApi33(profiles))
                }
            }
            return handler ?: DynamicRangeDefaults.DEFAULT
        }

        /**
         * Caches the application context rather than the caller's context, so the shared handler
         * does not keep an Activity reachable.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CompositeHandler {
            val context = context.applicationContext
            synchronized(CompositeHandler::class.java) {
                var care = cachedInstance
                if (care == null) {
                    // Index 0 is not 28, so the Context constructor takes its else branch and sets
                    // up the PreferenceStore.
                    care = CompositeHandler(context, 0)
                    cachedInstance = care
                }
                return care
            }
        }
    }

    private fun handleProfile(menu: MenuModel) {
    }

    /**
     * The flag is neither stored nor read, and context stays null.
     */
    constructor(index: Int, flag: Boolean) : this(index, null)

    /**
     * Index 28 builds a provider chain. Any other index stores the shared PreferenceStore, which
     * clearPreferences later casts context back to.
     */
    constructor(context: Context, index: Int) : this(index, null) {
        when (index) {
            28 -> {
                // The same ContextProvider feeds both ContextSource and CompositeFactory, and
                // CachingProvider.of wraps the clock, the factory and the final binding.
                val contextProvider = ContextProvider(context)
                val clockProvider = CachingProvider.of(ClockSource.INSTANCE)
                val contextSource = ContextSource(contextProvider)
                val factoryProvider = CachingProvider.of(CompositeFactory(contextProvider, clockProvider, contextSource))
                this.context = CachingProvider.of(IndexedBinding(22, factoryProvider))
            }
            else -> {
                val store: PreferenceStore = PreferenceStore.getInstance(context)
                this.context = store
                // setUp runs before refresh on the store that was just stored in context.
                store.setUp()
                store.refresh()
            }
        }
    }

    /**
     * context gets whatever quirk.a holds, or null when the camera reports no
     * AeFpsRangeLegacyQuirk.
     */
    constructor(cameraInfo: QuirkSet) : this(2, null) {
        val quirk = cameraInfo.get(AeFpsRangeLegacyQuirk::class.java) as AeFpsRangeLegacyQuirk?
        this.context = quirk?.a
    }

    constructor(logger: SdkLogger) : this(12, null) {
        this.context = logger
    }

    /**
     * Wraps the messenger in a CallChannel named flutter/system that uses the shared JSON codec.
     */
    constructor(target: Messenger?) : this(8, null) {
        this.context = CallChannel(target, "flutter/system", JsonCallCodec.instance, null)
    }

    constructor(loader: ClassLoader) : this(16, null) {
        this.context = loader
    }

    /**
     * Only the loader is kept; the registrar is not stored.
     */
    constructor(loader: io.flutter.plugins.webviewflutter.w_2?, registrar: HostRegistrar?) : this(23, null) {
        this.context = loader
    }

    /**
     * Index 13 marks the style role: toString and getBackgroundColor read context back as this
     * string.
     */
    constructor(backgroundColor: String) : this(13, null) {
        this.context = backgroundColor
    }

    /**
     * Index 10 gets an empty ArrayDeque that recycle fills with HeaderParser objects. Index 24
     * stores a G_2 built from H0_2.a, the type verifyGrantPermission casts to. Every other index
     * gets a fresh Any, which scheduleSyncs can lock on.
     */
    constructor(index: Int) : this(index, null) {
        when (index) {
            10 -> {
                val chars = Chars.table
                // A capacity of 0 is only a starting size; the deque grows as parsers are offered.
                this.context = ArrayDeque<Any>(0)
            }
            24 -> {
                val instance = G_2(H0_2.a)
                this.context = instance
            }
            else -> {
                this.context = Any()
            }
        }
    }

    /**
     * Records the system insets in the frame layout's Rect, then hands the insets to the layout.
     * Drawing is switched off when the system insets equal EdgeInsets.NONE or the layout's a is
     * null. A redraw is posted for the next animation frame, and the result of consumeSystemInsets
     * is returned instead of the incoming insets. windowInsetsCompat must not be null.
     */
    override fun onApplyWindowInsets(
        view: View?,
        windowInsetsCompat: WindowInsetsState?
    ): WindowInsetsState? {
        val frameLayout = this.context as ScrimInsetsFrameLayout
        // The Rect is created on the first dispatch and reused by later ones.
        if (frameLayout.b == null) {
            frameLayout.b = Rect()
        }
        frameLayout.b!!.set(
            windowInsetsCompat!!.systemLeft(),
            windowInsetsCompat.systemTop(),
            windowInsetsCompat.systemRight(),
            windowInsetsCompat.systemBottom()
        )
        frameLayout.a(windowInsetsCompat)
        val impl = windowInsetsCompat.impl
        frameLayout.setWillNotDraw(impl.systemInsets().equals(insets.EdgeInsets.NONE) || frameLayout.a == null)
        val viewMap = ViewHelper.viewMap
        frameLayout.postInvalidateOnAnimation()
        return impl.consumeSystemInsets()
    }

    /**
     * context must hold the AssetManager; the config argument is not read.
     */
    override fun createCache(config: MultiLoaderFactory?): Loader {
        return AssetLoader(0, this.context as AssetManager?, this)
    }

    override fun createFontProvider(manager: AssetManager?, cacheDir: String?): Fetcher {
        return AssetPathFetcher(manager, cacheDir, 0)
    }

    /**
     * The first argument is ignored. The bytes stored in context are opened through PdfiumCore
     * with the given password, and core must not be null.
     */
    override fun openPdf(inputStream: Context?, core: PdfiumCore?, password: String?): PdfDocument? {
        val b = context as ByteArray?
        return core!!.i(b, password)
    }

    /**
     * Logs the released source by its hashCode in hex; for example, a hashCode of 255 prints 0xff.
     */
    override fun onSuccess(result: Any?) {
        CameraLog.log(
            "Recorder",
            String.format("Released audio source successfully: 0x%x", (this.context as AudioSource).hashCode())
        )
    }

    /**
     * Only the source's hashCode is logged; the Throwable is not passed to the log.
     */
    override fun onFailure(ex: Throwable) {
        CameraLog.log(
            "Recorder",
            String.format(
                "An error occurred while attempting to release audio source: 0x%x",
                (this.context as AudioSource).hashCode()
            )
        )
    }

    /**
     * Maps a profile installer result code to its constant name; 9 and any code outside the table
     * map to an empty string. Codes 6, 7 and 8 are logged as errors, so result must then be a
     * Throwable or null. Other codes are logged at debug level. In every case the code is passed
     * on to the ProfileInstallReceiver held in context.
     */
    override fun onResult(resultCode: Int, result: Serializable?) {
        val r: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", r, result as Throwable?)
        } else {
            Log.d("ProfileInstaller", r)
        }
        (this.context as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Copies the stream into the file using a 65536-byte (0x10000) buffer borrowed from the
     * BufferPool in context. Returns true only when copying and closing finish without an
     * IOException. A failure is logged at debug level (3 is Log.DEBUG) when that level is enabled,
     * and the method then returns false. The finally block hands the buffer back to the pool on
     * both paths.
     */
    override fun encodeStream(data: Any?, file: File?, options: EncodeOptions?): Boolean {
        val inputStream = data as InputStream?
        val arrayPool = this.context as BufferPool
        val buffer = arrayPool.get(0x10000, ByteArray::class.java) as ByteArray

        var fos: FileOutputStream? = null
        var success = false
        try {
            fos = FileOutputStream(file)
            // read returns -1 at end of stream. Each pass writes only the count just read, so a
            // final short read of 1000 bytes writes exactly 1000.
            while (true) {
                val read = inputStream!!.read(buffer)
                if (read == -1) break
                fos.write(buffer, 0, read)
            }
            fos.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Closes the stream on the failure path as well; errors from this close are swallowed
            // so they do not replace the result.
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                }
            }
            arrayPool.put(buffer)
        }
        return success
    }

    /**
     * Only on API 26 through 28 does it require the calling package to equal the provider's own
     * package name. Otherwise, including when the caller is unknown (null), it throws
     * SecurityException. On all other API levels it returns without any check.
     */
    fun verifyGrantPermission(fragment: K_2) {
        this.context as G_2
        if (Build.VERSION.SDK_INT >= 26) {
            if (Build.VERSION.SDK_INT <= 28) {
                val callingPackage = fragment.callingPackage
                val packageName = fragment.context!!.packageName
                if (callingPackage == null || !callingPackage.equals(packageName)) {
                    throw SecurityException("Provider does not allow for granting of Uri permissions")
                }
                return
            }
        }
    }

    /**
     * When the LocalizationHandler has no StringProvider, the method returns without sending any
     * reply. Only Localization.getStringResource is answered: it reads a required key and an
     * optional locale from the JSON arguments and replies with the provider's string. A missing
     * key raises JSONException, which is reported through result.error with its message. Every
     * other method gets notImplemented.
     */
    override fun onMethodCall(call: MethodInvocation?, result: CallResult?) {
        val qVar = this.context as LocalizationHandler
        if ((qVar.provider as StringProvider?) == null) return
        val method = call!!.method
        if (method == "Localization.getStringResource") {
            val jSONObject = call.arguments as JSONObject?
            try {
                val child = jSONObject!!.getString("key")
                var locale: String? = null
                if (jSONObject.has("locale")) {
                    locale = jSONObject.getString("locale")
                }
                val string = (qVar.provider as StringProvider).getString(child, locale)
                (result as ReplyResult).success(string)
            } catch (e: JSONException) {
                (result as ReplyResult).error(null, "error", e.message)
            }
        } else {
            (result as ReplyResult).notImplemented()
        }
    }

    /**
     * Reports the menu to the window callback, when one exists, under feature id 108. It returns
     * true even when there is no callback.
     */
    override fun openMenu(menu: MenuModel): Boolean {
        val window = (this.context as DelegateImpl).window
        val callback = window.callback
        if (callback != null) {
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    /**
     * Index 17 ignores the change. Other indexes forward it to the listener stored on the
     * ActionMenuView in context, if one is set.
     */
    override fun onMenuChanged(menu: MenuModel?) {
        when (index) {
            17 -> {
            }
            else -> {
                val listener = (this.context as ActionMenuView).v
                if (listener != null) {
                    listener.onMenuChanged(menu)
                }
            }
        }
    }

    /**
     * Delegates closing to the DelegateImpl; windowIsFloating is not read.
     */
    override fun onPanelClosed(menu: MenuModel?, windowIsFloating: Boolean) {
        (this.context as DelegateImpl).closeMenu(menu)
    }

    /**
     * Index 17 always returns false. Otherwise the item is first checked with the Toolbar's
     * G.a(item), then offered to the Toolbar's action bar callback with feature id 0. The result
     * is true only when one of them handles the item, and false when the ActionMenuView has no
     * callback.
     */
    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem): Boolean {
        var handled = false
        when (index) {
            17 -> {
                val navField = NavigationBarView.f
                val view = this.context as NavigationBarView
                return false
            }
            else -> {
                val menuCallback = (this.context as ActionMenuView).A
                if (menuCallback != null) {
                    val target = (menuCallback as Holder).value as Toolbar
                    val args: Boolean
                    if (target.G.a(item)) {
                        args = true
                    } else {
                        val actionBarCallback = target.I
                        args = if (actionBarCallback != null) {
                            ((actionBarCallback as Holder).value as ToolbarBar).callbackWrapper.callback
                                .onMenuItemSelected(0, item)
                        } else {
                            false
                        }
                    }
                    if (args) {
                        handled = true
                    }
                }
                return handled
            }
        }
    }

    /**
     * Index 11 appends the RequestFragment to the default form, for example
     * CompositeHandler@1b6d3586{fragment=null]. Index 13 prints Style(backgroundColor='#fff') for
     * a stored "#fff". Any other index uses Object.toString.
     */
    override fun toString(): String {
        if (index == 11) {
            val sb = StringBuilder()
            sb.append(super.toString())
            sb.append("{fragment=")
            sb.append(context as RequestFragment?)
            sb.append('}')
            return sb.toString()
        } else if (index == 13) {
            return "Style(backgroundColor='${getBackgroundColor()}')"
        }
        return super.toString()
    }

    /**
     * Holds the store's own lock as well as this object's monitor, so the clear cannot overlap
     * other code that takes the store lock. The unlock in finally releases it even if edit throws.
     */
    @Synchronized
    fun clearPreferences() {
        val store = context as PreferenceStore
        val reentrantLock = store.lock
        reentrantLock.lock()
        try {
            store.preferences.edit().clear().apply()
        } finally {
            reentrantLock.unlock()
        }
    }

    /**
     * Clears data and header before pooling, so a reused parser starts empty and the old data is
     * no longer reachable through it. context must be the deque set up for index 10.
     */
    @Synchronized
    fun recycle(parser: HeaderParser) {
        parser.data = null
        parser.header = null
        (this.context as ArrayDeque<HeaderParser>).offer(parser)
    }

    fun getBackgroundColor(): String? {
        return context as String?
    }

    /**
     * Synchronizes on context, so context must not be null. It first schedules a one-off
     * background sync with delay 3 and job id 90001. It then schedules the periodic sync through
     * scheduleBackgroundSync.
     */
    fun scheduleSyncs(context: Context) {
        synchronized(this.context!!) {
            val logger = SdkLogger.defaults
            LogHelper.log(0, null, null, SyncLogMessage(this, 0), 7)
            LogHelper.log(0, null, null, SyncLogMessage(this, 1), 7)
            scheduleJob(context, SyncJobMeta(3L, "SYNC_TYPE_APP_BACKGROUND_SYNC", 90001), TriggerPoint.APP_BACKGROUND)
            scheduleBackgroundSync(context, "SYNC_TYPE_PERIODIC_BACKGROUND_SYNC")
        }
    }

    /**
     * Schedules nothing if any registered SdkInstance has periodic sync disabled; with no
     * instances at all, it goes ahead. The delay is the largest interval among the instances.
     * Background-mode sync uses backgroundModeInterval and every other type uses periodicInterval,
     * so intervals of 900 and 1800 give 1800.
     */
    fun scheduleBackgroundSync(context: Context, syncType: String) {
        val logger = SdkLogger.defaults
        LogHelper.log(0, null, null, SyncTypeLogMessage(this, syncType, 1), 7)
        val moE = SdkInstances.instances
        var enabled = true
        for (instance in moE.values as Collection<SdkInstance>) {
            enabled = enabled && instance.initConfig.syncConfig.periodicSyncEnabled
            if (!enabled) {
                break
            }
        }
        if (!enabled) return
        val b = SdkInstances.instances
        // LongRef starts at 0, so with no instances the delay is 0, and negative intervals cannot
        // push it below 0.
        val maxDelay = Ref.LongRef()
        for (instance in b.values as Collection<SdkInstance>) {
            var carstaticServiceImpl: Long
            if (syncType == "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC") {
                carstaticServiceImpl = instance.remoteConfig.syncIntervals.backgroundModeInterval
            } else {
                carstaticServiceImpl = instance.remoteConfig.syncIntervals.periodicInterval
            }
            maxDelay.element = Math.max(maxDelay.element, carstaticServiceImpl)
        }
        val delayLogger = SdkLogger.defaults
        LogHelper.log(0, null, null, SyncDelayMessage(maxDelay, 0), 7)
        val delay = maxDelay.element
        val d2 = SyncTypeLogMessage(this, syncType, 0)
        LogHelper.log(0, null, null, d2, 7)
        var n: Int
        // Job id 90005 is used only for background-mode sync; every other sync type uses 90003.
        if (syncType == "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC") {
            n = 90005
        } else {
            n = 90003
        }
        scheduleJob(context, SyncJobMeta(delay, syncType, n), TriggerPoint.APP_BACKGROUND_PERIODIC_FLUSH)
    }

    /**
     * Builds a JobInfo for DataSyncJob keyed by meta.jobId, so scheduling the same id again
     * replaces the earlier job. The sync type, the trigger point name and any extras are placed
     * into the job's PersistableBundle. The schedule result is only logged. context, meta and
     * triggerPoint must not be null.
     */
    fun scheduleJob(context: Context?, meta: SyncJobMeta?, triggerPoint: TriggerPoint?) {
        val logger = SdkLogger.defaults
        LogHelper.log(0, null, null, ScheduleLogMessage(13, this, meta), 7)
        val componentName = ComponentName(context!!, DataSyncJob::class.java)
        val builder = JobInfo.Builder(meta!!.jobId, componentName)
        JobBuilderHelper.configureBuilder(context, builder)
        // Minimum latency is the delay times 1000 ms and the deadline is twice that; for example,
        // a delay of 3 gives 3000 ms and 6000 ms.
        builder.setOverrideDeadline(2000 * meta.delaySeconds).setMinimumLatency(1000 * meta.delaySeconds)
        val persistableBundle = PersistableBundle()
        persistableBundle.putString("sync_type", meta.syncType)
        persistableBundle.putString("trigger_point", triggerPoint!!.name)
        meta.extras?.let { persistableBundle.putAll(it) }
        builder.setExtras(persistableBundle)
        val schedule = (context.getSystemService("jobscheduler") as JobScheduler).schedule(builder.build())
        LogHelper.log(0, null, null, ScheduleResultMessage(schedule, 2, this), 7)
    }

    /**
     * Sends a map whose values entry is a one-element list holding the range from 0 to the given
     * position; for example, 5000 gives [[0, 5000]].
     */
    fun sendBufferingUpdate(int: Long) {
        val fields = HashMap<String, Any>()
        fields["event"] = "bufferingUpdate"
        fields["values"] = Collections.singletonList(Arrays.asList<Number>(0, int))
        (this.context as n_2).b(fields)
    }

    /**
     * A zero rotationCorrection leaves the key out of the map rather than sending 0.
     */
    fun sendInitialized(width: Int, height: Int, duration: Long, rotationCorrection: Int) {
        val first = HashMap<String, Any>()
        first["event"] = "initialized"
        first["width"] = width
        first["height"] = height
        first["duration"] = duration
        if (rotationCorrection != 0) {
            first["rotationCorrection"] = rotationCorrection
        }
        (this.context as n_2).b(first)
    }

    /**
     * Takes and clears the pending value under that value's lock, and applies it only when it
     * differs from the current value. With pending 2 and current 1 it applies. With pending 1 and
     * current 1, or with nothing pending, it only clears.
     */
    fun flushPending() {
        val atomicReference = this.context as CameraUseCase
        val intObject = atomicReference.pendingValue
        synchronized(intObject) {
            val andSet = atomicReference.pendingValue.getAndSet(null) as Int?
            if (andSet != null && andSet != atomicReference.currentValue()) {
                atomicReference.applyPendingValue()
            }
        }
    }
}
