/*
 * Bundles many unrelated helpers into one class: kind picks the role an instance plays, and first,
 * second and third hold that role's collaborators as set by the matching constructor. Roles
 * include a merged view over three scope objects, a RecyclerView child helper that maps visible
 * indices to raw ones around hidden children, a TypedArray wrapper, a ViewModel store lookup,
 * cached camera encoder-profile filters, a key-value table, in-app display, a push-notification
 * builder, a native library loader and a piecewise-linear curve. Methods cast the slots without
 * checking kind, so each may only be called on an instance built for its role.
 */
package app.core2

import access.DataAccessor
import account.AccountMetas
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.O_2
import androidx.camera.core.impl.F_2
import androidx.camera.core.impl.Z
import androidx.camera.core.impl.a0_2
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.l0_2
import androidx.lifecycle.q0_2
import androidx.lifecycle.s0_2
import androidx.lifecycle.u0_2
import androidx.lifecycle.w0_2
import androidx.lifecycle.x0_2
import androidx.recyclerview.widget.L_2
import androidx.recyclerview.widget.RecyclerView
import assets.HtmlAssetLogMessage
import batch.BatchMeta
import binding.Messenger
import bits.BitBucket
import bridge.Delegate
import cache.InAppCache
import calendar.ItemStyleFactory
import campaign.CampaignInfo
import checks.Require
import choreo.ChoreographerCallback
import collection.ArrayMapLite
import com.google.android.material.R
import com.google.firebase.messaging.FirebaseMessagingService
import db.DatabaseHelper
import db.DatabaseLogMessage
import db.DbAdapter
import display.DisplayListenerProxy
import extract.LibraryExtractor
import extras.EmptyExtras
import extras.ExtrasBase
import extras.MutableExtras
import filter.CampaignFilters
import fonts.FontResources
import frames.FrameScheduler
import futures.ResultCallback
import helper.ResourceHandler
import helper.SdkMeta
import helper.Selection
import identity.SdkIdentifiers
import inapp.ActivityRegistry
import inapp.InAppInstanceProvider
import inapp.InAppUtils
import inappmsg.PayloadLogMessage
import io.flutter.plugins.webviewflutter.WebViewHostApiImpl
import io.flutter.plugins.webviewflutter.w_2
import io.sentry.E2_2
import io.sentry.E_2
import io.sentry.J1_2
import io.sentry.M0_2
import io.sentry.Q1_2
import io.sentry.U_2
import io.sentry.Y_2
import io.sentry.d0_2
import io.sentry.f0_2
import io.sentry.h1_2
import io.sentry.i1_2
import io.sentry.j1_2
import io.sentry.k1_2
import io.sentry.l2_2
import io.sentry.o1_2
import io.sentry.protocol.G_2
import io.sentry.protocol.o_2
import io.sentry.v2_2
import io.sentry.z2_2
import keyframe.PathKeyframeAnimation
import kvmodel.KeyValueEntry
import kvstore.KeyValueLogMessage
import layout.CallbackEntry
import layout.CallbackRegistry
import app.sdk.core.DispatchRunnable
import logging.Logger2
import logs.DefaultLogger
import mapper.EntityMapper
import mapper.RepositoryLogMessage
import mapping.DataMapper
import masks.MaskSpec
import model.CampaignEntity
import model.CustomPayload
import org.json.JSONException
import org.json.JSONObject
import payload.CampaignPayload
import payload.SelfHandledPayload
import plugins.PluginBinding
import profile.ProfileMatcher
import query.QuerySpec
import relink.LibraryNotFoundException
import relink.PrefixFilter
import schema.Projections
import sdk.SdkInstance
import selfhandled.SelfHandledCampaign
import selfhandled.SelfHandledData
import support.PushParams
import support.QuirkList
import task.CompletionSource
import taskutil.Awaiter
import template.TemplateType
import testinapp.DismissClickListener
import testinapp.TestInAppLogMessage
import thread.MainThread
import util.Checks
import util.CompatResources
import util.DisplayListeners
import util.ListCopies
import util.MapCopies
import util.ResourceColors
import util.ThemeAttrs
import util.TraceContexts
import video.DynamicRangeInfo
import webview.WebViewBridge
import window.FoldLayoutInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Objects
import java.util.Queue
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Because the slots are typed Any? and cast at each use, calling a method on an instance built for
 * another role fails at the cast at run time rather than at compile time.
 */
@Suppress("UNCHECKED_CAST")
class SdkComponent : Z, ResultCallback, U_2 {

	/**
	 * Role tag. toString, clone, r and y branch on it, and r and y send kind 0 to the
	 * dynamic-range filter and every other kind to the stretched-resolution path.
	 */
	var kind: Int = 0

	/**
	 * Slot contents depend on kind. For kind 21, first is the final fallback in the merged lookups
	 * and also supplies the options read by resolveScope and k.
	 */
	var first: Any? = null

	var second: Any? = null

	var third: Any? = null

	/**
	 * Sets only the tag, so all three slots stay null until some method assigns them.
	 */
	constructor(kind: Int, flag: Boolean) {
		this.kind = kind
	}

	/**
	 * Assigns every slot directly. clone_2 uses this with kind 21, passing the shared first object
	 * and freshly cloned second and third. The tag is the third parameter, not the first.
	 */
	constructor(first: Any?, second: Any?, kind: Int, third: Any?) {
		this.kind = kind
		this.first = first
		this.second = second
		this.third = third
	}

	/**
	 * Builds two lists parallel to masks: entry i of first is a PathKeyframeAnimation over mask
	 * i's path keyframes, and entry i of second is mask i's opacity animation, so all three lists
	 * share indices. An empty masks list leaves both lists empty.
	 */
	constructor(masks: List<*>) {
		this.kind = 3
		this.third = masks
		this.first = ArrayList<Any?>(masks.size)
		this.second = ArrayList<Any?>(masks.size)
		for (i in masks.indices) {
			val pathAnimations = first as ArrayList<Any?>
			val path = (masks[i] as MaskSpec).path
			pathAnimations.add(PathKeyframeAnimation(path.keyframes as List<*>))
			val opacity = (masks[i] as MaskSpec).opacity
			(second as ArrayList<Any?>).add(opacity.createAnimation())
		}
	}

	constructor(dataPoints: List<*>, batchMeta: BatchMeta, sdkIdentifiers: SdkIdentifiers) {
		this.kind = 15
		this.first = dataPoints
		this.second = batchMeta
		this.third = sdkIdentifiers
	}

	constructor(activityName: String, uri: Uri?, extras: Bundle?) {
		kind = 1
		first = activityName
		second = uri
		third = extras
	}

	constructor(deviceInfo: JSONObject, sdkMeta: SdkMeta, queryParams: JSONObject) {
		kind = 10
		first = deviceInfo
		second = sdkMeta
		third = queryParams
	}

	/**
	 * Fetches the repository once here, and syncHtmlAssets reads it back from third on each call.
	 */
	constructor(context: Context, sdkInstance: SdkInstance) {
		kind = 24
		first = context
		second = sdkInstance
		third = InAppInstanceProvider.getRepository(context, sdkInstance)
	}

	/**
	 * Kind 16 keeps only the encrypted adapter. Second maps with the unencrypted instance and
	 * third with the encrypted one, both built with the same trailing argument.
	 */
	constructor(
		context: Context,
		unencryptedSdkInstance: SdkInstance,
		encryptedSdkInstance: SdkInstance,
		unencryptedDbAdapter: DbAdapter,
		encryptedDbAdapter: DbAdapter,
	) {
		kind = 16
		first = encryptedDbAdapter
		second = DataMapper(context, unencryptedSdkInstance, 1)
		third = DataMapper(context, encryptedSdkInstance, 1)
	}

	/**
	 * Key-value store role: getKeyValue, putKeyValue and updateKeyValue read the adapter from
	 * first, the logger's instance from second and the mapper from third.
	 */
	constructor(context: Context, dbAdapter: DbAdapter, sdkInstance: SdkInstance) {
		kind = 27
		first = dbAdapter
		second = sdkInstance
		third = EntityMapper(context, sdkInstance, 1)
	}

	/**
	 * Kind 23 starts with an immutable empty map in third.
	 */
	constructor(options: E2_2?, sampleRate: Double?) {
		kind = 23
		first = options
		second = sampleRate
		third = Collections.emptyMap<Any, Any>()
	}

	/**
	 * ViewModel lookup role used by get and getByKey: first is the store, second the factory, and
	 * third the default extras copied into each creation.
	 */
	constructor(store: w0_2, factory: u0_2, defaultCreationExtras: ExtrasBase) {
		kind = 5
		first = store
		second = factory
		third = defaultCreationExtras
	}

	/**
	 * Kind 0 profile filter. Third caches results per quality id, including null results, so each
	 * supported id is computed once.
	 */
	constructor(provider: Z?, dynamicRange: DynamicRangeInfo?) {
		kind = 0
		third = HashMap<Int, a0_2?>()
		first = provider
		second = dynamicRange
	}

	constructor(context: Context, dataAccessor: DataAccessor, sdkInstance: SdkInstance) {
		kind = 17
		first = dataAccessor
		second = sdkInstance
		third = DataMapper(context, sdkInstance, 1)
	}

	/**
	 * RecyclerView child helper. Bit i of the BitBucket marks raw child i as hidden, and third
	 * lists the hidden views, so getOffset relies on the bucket and the RecyclerView's children
	 * staying in step.
	 */
	constructor(layoutCallback: L_2?) {
		this.kind = 6
		this.first = layoutCallback
		this.second = BitBucket(4)
		this.third = ArrayList<View>()
	}

	/**
	 * In-app preview role for showInApp. The campaignId is appended to the view-creation error
	 * message.
	 */
	constructor(sdkInstance: SdkInstance, context: Context, campaignId: String) {
		kind = 25
		first = context
		second = sdkInstance
		third = campaignId
	}

	/**
	 * Kind 11 mirrors kind 0 but rewrites resolutions by quirk, using its own cache in third.
	 */
	constructor(provider: Z?, quirks: QuirkList?) {
		kind = 11
		third = HashMap<Int, a0_2?>()
		first = provider
		second = quirks
	}

	constructor(store: w0_2, factory: u0_2) : this(store, factory, EmptyExtras.EMPTY)

	/**
	 * Push role for handleNotification. The executor in first runs the image download so that it
	 * overlaps channel and builder setup.
	 */
	constructor(service: FirebaseMessagingService?, params: PushParams?, executor: ExecutorService?) {
		kind = 9
		first = executor
		second = service
		third = params
	}

	constructor(
		instanceManager: w_2?,
		messenger: Messenger?,
		api: io.flutter.plugins.webviewflutter.a_2?,
		handler: Handler?,
	) {
		kind = 19
		first = instanceManager
		second = api
		third = handler
	}

	/**
	 * TypedArray wrapper. The caller must call recycle once done reading, and getFont fills third
	 * lazily.
	 */
	constructor(context: Context?, attributes: TypedArray?) {
		kind = 4
		first = context
		second = attributes
	}

	constructor(context: Context?, locationManager: LocationManager?) {
		kind = 26
		third = ArrayMapLite()
		first = context
		second = locationManager
	}

	/**
	 * Resolves the calendar style attribute on the theme, then keeps three styles: third for
	 * invalid days, first for years and second for the current year. The array is recycled before
	 * returning, so no slot holds it.
	 */
	constructor(context: Context) {
		kind = 8
		val materialCalendarStyle = R.attr.materialCalendarStyle
		val array = context.obtainStyledAttributes(
			ThemeAttrs.resolveOrThrow(
				context,
				com.google.android.material.datepicker.i_2::class.java.canonicalName,
				materialCalendarStyle
			),
			R.styleable.MaterialCalendar
		)
		ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_dayStyle, 0))
		third = ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_dayInvalidStyle, 0))
		ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_daySelectedStyle, 0))
		ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_dayTodayStyle, 0))
		val rangeFillColor = ResourceColors.getColorStateList(context, array, R.styleable.MaterialCalendar_rangeFillColor)
		first = ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_yearStyle, 0))
		ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_yearSelectedStyle, 0))
		second = ItemStyleFactory.create(context, array.getResourceId(R.styleable.MaterialCalendar_yearTodayStyle, 0))
		Paint().setColor(rangeFillColor.defaultColor)
		array.recycle()
	}

	/**
	 * Kind 22 keeps the ids and derives third from the baggage through TraceContexts.create, with
	 * the other three inputs null.
	 */
	constructor(
		traceId: io.sentry.protocol.v_2?,
		spanId: z2_2?,
		baggage: io.sentry.c_2?,
	) {
		kind = 22
		first = traceId
		second = spanId
		third = TraceContexts.create(baggage, null, null, null)
	}

	/**
	 * Feeds another instance's slots back into the three-argument constructor, so other.third is
	 * passed as the baggage argument.
	 */
	constructor(other: SdkComponent) : this(
		other.first as io.sentry.protocol.v_2?,
		other.second as z2_2?,
		other.third as io.sentry.c_2?
	)

	/**
	 * Takes the owner's default creation extras when owner is an androidx.lifecycle.l, and
	 * EmptyExtras.EMPTY otherwise.
	 */
	constructor(owner: x0_2, factory: u0_2) : this(
		owner.viewModelStore,
		factory,
		if (owner is androidx.lifecycle.l) owner.defaultViewModelCreationExtras else EmptyExtras.EMPTY
	)

	/**
	 * Camera preview callback role. onSuccess and onFailure both clear the preview's e field, and
	 * onFailure also drains the futures list through cameraInfo.
	 */
	constructor(previewView: androidx.camera.view.a_2?, futures: ArrayList<*>?, cameraInfo: F_2?) {
		kind = 13
		third = previewView
		first = futures
		second = cameraInfo
	}

	/**
	 * Frame role. Choreographer.getInstance is per thread and needs a Looper on the calling
	 * thread, so construct this on such a thread. The callback in third holds a reference back to
	 * this instance.
	 */
	constructor(scheduler: FrameScheduler?) {
		this.kind = 2
		this.first = scheduler
		this.second = Choreographer.getInstance()
		this.third = ChoreographerCallback(this)
	}

	/**
	 * WebView role for create. Third holds the context used both for the display service and for
	 * the new platform view.
	 */
	constructor(instanceManager: w_2?, bridge: WebViewBridge?, binding: PluginBinding?, context: Context?) {
		this.kind = 20
		this.first = instanceManager
		this.second = bridge
		this.third = context
	}

	/**
	 * Tag-only constructor. Kind 12 prepares the loader with an empty set of loaded names in
	 * first, kind 22 starts with fresh ids, and any other tag gets immutable empty lists in first
	 * and second.
	 */
	constructor(kind: Int) {
		this.kind = kind
		when (kind) {
			12 -> {
				val libraryLoader = io.sentry.hints.i_2()
				val extractor = LibraryExtractor()
				first = HashSet<String>()
				second = libraryLoader
				third = extractor
			}

			22 -> {
				first = io.sentry.protocol.v_2()
				second = z2_2()
				third = TraceContexts.create(null, null, null, null)
			}

			else -> {
				first = Collections.emptyList<Any>()
				second = Collections.emptyList<Any>()
			}
		}
	}

	/**
	 * Fold tracking role. The lock in second guards the WeakHashMap in third, whose keys drop out
	 * once an activity is no longer strongly reachable.
	 */
	constructor(callbackInterface: Delegate) {
		kind = 14
		first = callbackInterface
		second = ReentrantLock()
		third = WeakHashMap<Activity, FoldLayoutInfo?>()
	}

	companion object {

		@JvmField
		var instance: SdkComponent? = null

		@JvmStatic
		fun logDebug(format: String, vararg args: Any?) {
			String.format(Locale.US, format, *args)
		}

		/**
		 * The returned wrapper holds a freshly obtained TypedArray, so call recycle on it once
		 * reading is done.
		 */
		@JvmStatic
		fun obtain(context: Context, set: AttributeSet?, attrs: IntArray): SdkComponent =
			SdkComponent(context, context.obtainStyledAttributes(set, attrs))

		/**
		 * Same as obtain, but also resolves defaults from defStyleAttr, with no default style
		 * resource.
		 */
		@JvmStatic
		fun obtainWithStyle(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): SdkComponent =
			SdkComponent(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))

		/**
		 * Does nothing when no activity is current. Otherwise the builder is handed to the
		 * activity's UI thread inside a v_2 built with 11.
		 */
		@JvmStatic
		fun showError(message: String) {
			val activity = ActivityRegistry.currentActivity() ?: return
			val alertDialogBuilder = AlertDialog.Builder(activity)
			alertDialogBuilder.setMessage(message).setTitle("Test in-app error")
				.setPositiveButton("OK", DismissClickListener())
			activity.runOnUiThread(io.flutter.plugins.webviewflutter.v_2(11, alertDialogBuilder))
		}
	}

	/**
	 * Writes such as this one go only to the single slot that resolveScope(null) picks from the
	 * default scope type, never to all three.
	 */
	override fun A(propagationContext: SdkComponent?) {
		resolveScope(null).A(propagationContext)
	}

	/**
	 * Reads third, then second, then first's c, returning the first non-null value. If third
	 * yields null and second yields X, X is returned even when first holds a value.
	 */
	override fun B(): G_2? {
		val client = (third as U_2).B()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).B()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).c
	}

	/**
	 * Unlike B, this stops after second and returns null instead of consulting first.
	 */
	override fun C(): Q1_2? {
		val client = (third as U_2).C()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).C()
		if (scope != null) {
			return scope
		}
		return null
	}

	override fun D(): SdkComponent? {
		return resolveScope(null).D()
	}

	override fun E(hint: i1_2?): v2_2? {
		return resolveScope(null).E(hint)
	}

	/**
	 * Builds a fresh map with putAll in the order first, second, third, so on a shared key third's
	 * value wins: {a=1} then {a=2} gives a=2. ConcurrentHashMap rejects null keys and values, so a
	 * null entry in any source throws.
	 */
	override fun F(): Map<Any?, Any?> {
		val map = ConcurrentHashMap<Any?, Any?>()
		map.putAll((first as k1_2).i)
		map.putAll((second as U_2).F())
		map.putAll((third as U_2).F())
		return map
	}

	/**
	 * Same third-then-second-then-first fallback as B, ending at first's e.
	 */
	override fun G(): o_2? {
		val client = (third as U_2).G()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).G()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).e
	}

	/**
	 * Copies the merged, sorted list from l, which l always builds as a CopyOnWriteArrayList.
	 */
	override fun H(): List<*> {
		return ListCopies.copy(l() as CopyOnWriteArrayList<*>)
	}

	override fun I(value: String?) {
		resolveScope(null).I(value)
	}

	/**
	 * Fallback order as in B, but the last step calls first's J rather than reading a field.
	 */
	override fun J(): String? {
		val client = (third as U_2).J()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).J()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).J()
	}

	/**
	 * Here M0_2 instances, not nulls, count as absent: a non-M0_2 result from third wins, then one
	 * from second, else first's t.
	 */
	override fun K(): Y_2? {
		val client = (third as U_2).K()
		if (client !is M0_2) {
			return client
		}
		val scope = (second as U_2).K()
		if (scope !is M0_2) {
			return scope
		}
		return (first as k1_2).t
	}

	/**
	 * Merges like F, except that first's map is copied through MapCopies before being added. Third
	 * still overrides on shared keys.
	 */
	override fun L(): Map<Any?, Any?> {
		val map = ConcurrentHashMap<Any?, Any?>()
		map.putAll(MapCopies.copy((first as k1_2).h))
		map.putAll((second as U_2).L())
		map.putAll((third as U_2).L())
		return map
	}

	/**
	 * Stores the activity with a null layout under the lock. Re-registering an activity resets its
	 * stored layout to null, so the next updateLayout for it always notifies.
	 */
	fun registerActivity(activity: Activity) {
		val componentRegistry = second as ReentrantLock
		componentRegistry.lock()
		try {
			(third as WeakHashMap<Activity, Any?>).put(activity, null)
		} finally {
			componentRegistry.unlock()
		}
	}

	/**
	 * Snapshots the display listeners before and after creating the platform view, so their
	 * difference is whatever the view's construction registered.
	 */
	fun create(viewIdentifier: Long?) {
		val displayManager = (third as Context).getSystemService("display") as DisplayManager
		val id = DisplayListeners.collect(displayManager)
		val context = third as Context
		val instanceManager = first as w_2
		val view = WebViewHostApiImpl.WebViewPlatformView(
			context,
			second as WebViewBridge,
			instanceManager
		)
		val result = DisplayListeners.collect(displayManager)
		// After removeAll, result holds only the listeners added during view construction. An
		// empty result skips re-registration.
		result.removeAll(id)
		if (!result.isEmpty()) {
			for (display in result as ArrayList<DisplayManager.DisplayListener>) {
				// Each new listener is unregistered, and a DisplayListenerProxy over the whole
				// result list is registered in its place with a null handler.
				displayManager.unregisterDisplayListener(display)
				displayManager.registerDisplayListener(DisplayListenerProxy(result, displayManager, 1), null)
			}
		}
		// The view is passed to the instance manager under viewIdentifier only after the listener
		// swap.
		instanceManager.a(viewIdentifier, view)
	}

	/**
	 * Maps the visible index to a raw one and removes that position's bit from the bucket. It then
	 * adds flag 256 to the child's holder before calling RecyclerView.c with the raw index.
	 */
	fun detachViewFromParent(index: Int) {
		val localIndex = getOffset(index)
		(second as BitBucket).remove(localIndex)
		val recyclerView = (first as L_2).a
		val child = recyclerView.getChildAt(localIndex)
		if (child != null) {
			val viewHolder = RecyclerView.J(child)
			if (viewHolder != null) {
				// A holder that is already temporarily detached throws here unless the holder is
				// ignored.
				if (viewHolder.isTmpDetached && !viewHolder.shouldIgnore()) throw IllegalArgumentException("called detach on an already detached child $viewHolder${recyclerView.z()}")
				viewHolder.addFlags(256)
			}
		}
		RecyclerView.c(recyclerView, localIndex)
	}

	fun showInApp(inAppMetaData: CampaignPayload) {
		val sdkInstance = second as SdkInstance
		Logger2.log(sdkInstance.logger, 0, null, null, PayloadLogMessage(16, this, inAppMetaData), 7)
		val controller = InAppInstanceProvider.getController(sdkInstance)
		// Self-handled templates are not drawn. They go to the registered listener, and with no
		// listener the method logs and returns.
		if ("SELF_HANDLED" == inAppMetaData.templateType) {
			val content = inAppMetaData as SelfHandledPayload
			val callback = InAppInstanceProvider.getCache(sdkInstance).selfHandledListener
			if (callback == null) {
				Logger2.log(sdkInstance.logger, 0, null, null, TestInAppLogMessage(this, 4), 7)
				return
			}
			val style = inAppMetaData.campaignName
			val inAppLabel = inAppMetaData.campaignContext
			val ct = inAppMetaData.campaignId
			val message = CampaignInfo(ct, style, inAppLabel)
			val expiryConfig = AccountMetas.fromInstance(sdkInstance)
			val data = CustomPayload(null, null)
			val payload = content.content
			val commonGeneratedAtUtc = inAppMetaData.dismissInterval
			val inAppData = SelfHandledCampaign(payload, commonGeneratedAtUtc, data)
			val inAppPayload = SelfHandledData(message, expiryConfig, inAppData)
			// The listener is invoked through the main-thread handler, not on the calling thread.
			MainThread.handler.post(DispatchRunnable(this, callback, 23, inAppPayload))
			return
		}
		val context = first as Context
		val viewCreationMeta = InAppUtils.getViewCreationMeta(context)
		val viewHandler = controller.viewHandler
		// Other templates are built into a view first. A null view ends in an error dialog
		// carrying the campaign id from third.
		val layout = viewHandler.createInAppView(inAppMetaData, viewCreationMeta)
		if (layout == null) {
			Logger2.log(sdkInstance.logger, 0, null, null, TestInAppLogMessage(this, 1), 7)
			showError("Something went wrong in creating the in-app view. Cannot show in-app.\n    Try again or Contact MoEngage Support. Draft-id: " + (third as String))
			return
		}
		val height = context.resources.displayMetrics.heightPixels
		// Measures with UNSPECIFIED on both axes so the layout reports its natural height. If that
		// exceeds the display height in pixels, for example 2400 against 2200, the error dialog is
		// shown instead.
		layout.measure(
			View.MeasureSpec.UNSPECIFIED,
			View.MeasureSpec.UNSPECIFIED,
		)
		val height1: Int = layout.measuredHeight
		if (height < height1) {
			showError("Created in-app exceeds screen dimensions.\n Cannot show in-app, please check and edit the in-app template on MoEngage Dashboard.")
			return
		}
		// The orientation check comes before the activity lookup, so an unsupported orientation
		// shows a dialog whenever one can be shown.
		if (!InAppUtils.canShowInOrientation(
				InAppUtils.getCurrentOrientation(context),
				inAppMetaData.supportedOrientations,
			)
		) {
			Logger2.log(sdkInstance.logger, 0, null, null, TestInAppLogMessage(this, 2), 7)
			showError("Cannot show in-app in the current orientation")
			return
		}
		// With no current activity the preview is only logged.
		val activity1 = ActivityRegistry.currentActivity()
		if (activity1 == null) {
			Logger2.log(
				sdkInstance.logger,
				0,
				null,
				null,
				TestInAppLogMessage(this, 3),
				7,
			)
			return
		}
		viewHandler.addInAppToWindow(activity1, layout, inAppMetaData, false)
	}

	/**
	 * Looks up one row by key in KEY_VALUE_STORE. Returns null when the cursor is null or empty,
	 * and also, after logging, when anything throws. The cursor is closed on each path.
	 */
	fun getKeyValue(key: String): KeyValueEntry? {
		var cursor: Cursor? = null
		try {
			cursor = (first as DbAdapter).query(
				"KEY_VALUE_STORE",
				QuerySpec(
					Projections.KEY_VALUE_COLUMNS,
					Selection(
						17,
						"key = ? ",
						arrayOf(key)
					),
					null,
					0,
					60
				)
			)
			if (cursor == null || !cursor.moveToFirst()) {
				cursor?.close()
				return null
			}
			val value = (third as EntityMapper).toKeyValueEntry(cursor)
			cursor.close()
			return value
		} catch (e: Throwable) {
			try {
				Logger2.log(
					(second as SdkInstance).logger,
					1,
					e,
					null,
					KeyValueLogMessage(this, 0),
					4
				)
			} finally {
				cursor?.close()
			}
			return null
		}
	}

	/**
	 * Builds the store key from the canonical name, so two calls with the same class share one
	 * instance. Local and anonymous classes have no canonical name, so they are rejected.
	 */
	fun get(modelClass: Class<*>): q0_2 {
		val canonicalName = modelClass.canonicalName
			?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
		return getByKey(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
	}

	/**
	 * Returns the stored model when it is an instance of modelClass. Otherwise it creates one and
	 * replaces whatever sat under the key.
	 */
	fun getByKey(modelClass: Class<*>, key: String): q0_2 {
		val viewModelProviderOwnerImpl = first as w0_2
		val mViewModelStore = viewModelProviderOwnerImpl.a
		val viewModel = mViewModelStore.get(key) as q0_2?
		val factory = second as u0_2
		if (modelClass.isInstance(viewModel)) {
			// For an existing model, a factory of type l0_2 with a non-null d gets o_2.a called
			// with the model, its e and that d before the model is returned.
			val requeryableFactory: l0_2? = if (factory is l0_2) factory else null
			if (requeryableFactory != null) {
				val lifecycle = requeryableFactory.d
				if (lifecycle != null) {
					val registry = requeryableFactory.e
					androidx.lifecycle.o_2.a(viewModel!!, registry!!, lifecycle)
				}
			}
			return viewModel!!
		}
		// Creation extras are a mutable copy of the defaults plus the key under s0_2.b, so the
		// factory receives the key it is filling.
		val creationExtras = MutableExtras(third as ExtrasBase)
		creationExtras.set(s0_2.b, key)
		val created = try {
			factory.b(modelClass, creationExtras)
		} catch (e: AbstractMethodError) {
			factory.a(modelClass)
		}
		// An object previously under the key, for example one of another class, gets onCleared
		// after being replaced.
		val previous = mViewModelStore.put(key, created) as q0_2?
		previous?.onCleared()
		return created
	}

	/**
	 * The index counts visible children only. getOffset may return -1, and getChildAt then returns
	 * null for that negative index.
	 */
	fun getChildAt(index: Int): View? {
		val localIndex = getOffset(index)
		return (first as L_2).a.getChildAt(localIndex)
	}

	/**
	 * Visible count is the raw children minus the hidden views: 5 children with 2 hidden gives 3.
	 */
	fun getChildCount(): Int = (first as L_2).a.childCount - (third as ArrayList<View>).size

	/**
	 * A resource id is resolved through CompatResources first. The array's own getColorStateList
	 * is used when there is no id or the compat lookup returns null.
	 */
	fun getColorStateList(index: Int): ColorStateList? {
		val array = second as TypedArray

		if (array.hasValue(index)) {
			val resourceId = array.getResourceId(index, 0)
			if (resourceId != 0) {
				val value = CompatResources.getColorStateList(first as Context, resourceId)
				if (value != null) {
					return value
				}
			}
		}
		return array.getColorStateList(index)
	}

	/**
	 * Same order as getColorStateList, but a non-zero id always returns the compat result, even
	 * null, without consulting the array.
	 */
	fun getDrawable(index: Int): Drawable? {
		val array = second as TypedArray

		if (array.hasValue(index)) {
			val resourceId = array.getResourceId(index, 0)
			if (resourceId != 0) {
				return CompatResources.getDrawable(
					first as Context,
					resourceId
				)
			}
		}
		return array.getDrawable(index)
	}

	/**
	 * Returns only drawables reachable by a resource id, resolved through the shared manager while
	 * holding its monitor. An attribute holding an inline value yields null.
	 */
	fun getDrawableIfKnown(index: Int): Drawable? {
		val array = second as TypedArray

		if (array.hasValue(index)) {
			val resourceId = array.getResourceId(index, 0)
			if (resourceId != 0) {
				val drawableManager = androidx.appcompat.widget.t_2.a()
				val context = first as Context
				return synchronized(drawableManager) {
					drawableManager.a.d(
						context,
						resourceId,
						true,
					)
				}
			}
		}
		return null
	}

	/**
	 * Returns null for a missing id or a restricted context. The TypedValue in third is allocated
	 * on first use and reused by later calls.
	 */
	fun getFont(index: Int, style: Int, callback: O_2?): Typeface? {
		val array = second as TypedArray
		val id = array.getResourceId(index, 0)
		if (id == 0) return null
		if (third == null) {
			third = TypedValue()
		}
		val typedValue = third as TypedValue
		val context = first as Context
		return if (!context.isRestricted) {
			FontResources.loadFont(
				context,
				id,
				typedValue,
				style,
				callback,
				true,
				false,
			)
		} else {
			null
		}
	}

	/**
	 * Turns a visible-child index into a raw child index. Each step measures how far the count of
	 * visible children before offset falls short of position and jumps that far; once they match,
	 * it skips forward past set bits. For example, with bits set at 0 and 1 and position 2: offset
	 * 2 has 0 visible children before it, so it jumps to 4, which has 2 visible before it, and 4
	 * is returned if bit 4 is clear.
	 */
	fun getOffset(position: Int): Int {
		// Negative positions map to -1, as do positions that run past the last raw child.
		if (position < 0) {
			return -1
		}

		val recyclerView = (first as L_2).a
		val itemCount = recyclerView.childCount
		var offset = position
		while (offset < itemCount) {
			val bucket = second as BitBucket
			val difference = position - (offset - bucket.countOnesBefore(offset))
			if (difference == 0) {
				while (bucket.isSet(offset)) {
					offset++
				}
				return offset
			} else {
				offset += difference
			}
		}
		return -1
	}

	/**
	 * Inserts a into the sorted second array at its binary-search slot, and writes b into first at
	 * that same index. First and second must have equal lengths, since newLen comes from first.
	 * For example, with second [0.0, 1.0] and a 0.5, the search gives -2, the slot is 1, and
	 * second becomes [0.0, 0.5, 1.0].
	 */
	fun addPoint(a: Double, b: Float) {
		val newLen: Int = (first as FloatArray).size + 1
		var i: Int = Arrays.binarySearch((second as DoubleArray), a)
		if (i < 0) {
			// A negative result encodes the insertion point as -(point)-1. An exact match keeps
			// its index, so a duplicate goes before the existing entry.
			i = -i - 1
		}
		second = Arrays.copyOf((second as DoubleArray), newLen)
		first = Arrays.copyOf((first as FloatArray), newLen)
		// Third is reset to zeros of the new length, and integrate adds third[p-1] to each
		// interpolated result.
		third = DoubleArray(newLen)
		System.arraycopy(
			(second as DoubleArray),
			i,
			(second as DoubleArray),
			i + 1,
			newLen - i - 1
		)
		(second as DoubleArray)[i] = a
		(first as FloatArray)[i] = b
	}

	/**
	 * Clamps the input to [0, 1], then integrates the linear piece between the two surrounding
	 * points. Exact hits return fixed values: 0.0 at index 0 and 1.0 at any later index.
	 */
	fun integrate(value: Double): Double {
		var v = value
		if (v < 0) {
			v = 0.0
		} else if (v > 1) {
			v = 1.0
		}
		val insertionPoint = Arrays.binarySearch((second as DoubleArray), v)
		val extrapolatedVal: Double = if (insertionPoint > 0) {
			1.0
		} else if (insertionPoint == 0) {
			0.0
		} else {
			// Between x0 = second[p-1] and x1 = second[p], the rate runs linearly from first[p-1]
			// to first[p]. The expression equals slope*(v-x0)^2/2 + first[p-1]*(v-x0), plus
			// third[p-1]. For example, with points 0 and 1, values 2 and 2 and v 0.5, the slope is
			// 0 and the result is third[0] + 1.0.
			val p: Int = -insertionPoint - 1
			val va = (first as FloatArray)[p]
			val vb = (first as FloatArray)[p - 1]
			val slope = (va - vb) / ((second as DoubleArray)[p] - (second as DoubleArray)[p - 1])
			val a = slope * (v * v - (second as DoubleArray)[p - 1] * (second as DoubleArray)[p - 1]) /
					2.0 + (third as DoubleArray)[p - 1] + (v - (second as DoubleArray)[p - 1]) * (vb - slope * (second as DoubleArray)[p - 1])
			a
		}
		return extrapolatedVal
	}

	/**
	 * Same fallback as B, ending at first's a.
	 */
	override fun b(): f0_2? {
		val client = (third as U_2).b()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).b()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).a
	}

	/**
	 * Keeps only the video profiles that ProfileMatcher accepts for the dynamic range in second,
	 * and rebuilds the profile set with the original d, a and b parts. Ids the provider does not
	 * support return null without being cached, while supported ids with no matching profile cache
	 * null.
	 */
	fun getValidatedProfiles(p0: Int): a0_2? {
		val cache = third as HashMap<Int, a0_2?>
		if (cache.containsKey(p0)) {
			return cache[p0]
		}
		val provider = first as Z
		var output: androidx.camera.core.impl.e_2? = null
		if (provider.y(p0)) {
			val encoderProfiles = provider.r(p0)
			if (encoderProfiles != null) {
				val list1 = ArrayList<androidx.camera.core.impl.f_2>()
				for (profile in encoderProfiles.c() as List<androidx.camera.core.impl.f_2>) {
					if (ProfileMatcher.matches(profile, second as DynamicRangeInfo?)) {
						list1.add(profile)
					}
				}
				if (!list1.isEmpty()) {
					output = androidx.camera.core.impl.e_2.e(
						encoderProfiles.d(),
						encoderProfiles.a(),
						encoderProfiles.b(),
						list1
					)
				}
			}
			cache[p0] = output
		}
		return output
	}

	/**
	 * Inserts the hidden bit before adding the view, so bucket positions match the RecyclerView's
	 * children after the add. A negative i appends at the end.
	 */
	fun addView(view: View, i: Int, z: Boolean) {
		val recyclerView = (first as L_2).a
		val localIndex = if (i < 0) recyclerView.childCount else getOffset(i)
		(second as BitBucket).insert(localIndex, z)
		// Hidden views join the hidden list before the RecyclerView holds them.
		if (z) hideViewInternal(view)
		recyclerView.addView(view, localIndex)
		val viewHolder = RecyclerView.J(view)
		val adapter = recyclerView.l
		if (adapter != null && viewHolder != null) {
			adapter.onViewAttachedToWindow(viewHolder)
		}
		// When the listener list exists, the view's params must be -1 on both axes, matching the
		// match_parent rule in the message, or this throws.
		val listeners = recyclerView.A
		if (listeners != null) {
			for (index in listeners.size - 1 downTo 0) {
				val lp = view.layoutParams as RecyclerView.LayoutParams
				if (lp.width != -1 || lp.height != -1) {
					throw IllegalStateException("Pages must fill the whole ViewPager2 (use match_parent)")
				}
			}
		}
	}

	/**
	 * Applies the first non-null StretchedVideoResolutionQuirk: quality ids 4, 5 and 6 become
	 * 640x480, 960x720 and 1440x1080, and every video profile is rebuilt with that size while
	 * keeping its other fields. Other ids, or no quirk, return the provider's set unchanged.
	 */
	fun getStretchedProfiles(p0: Int): a0_2? {
		val cache = third as HashMap<Int, a0_2?>
		if (cache.containsKey(p0)) {
			return cache[p0]
		}
		val provider = first as Z
		var output: a0_2?
		if (provider.y(p0)) {
			output = provider.r(p0)
			// A supported id must have profiles, and a null here throws NullPointerException.
			Objects.requireNonNull(output)
			var newSize: Size? = null
			val run = (second as QuirkList).getAll(StretchedVideoResolutionQuirk::class.java).iterator()
			while (run.hasNext()) {
				val quirk = run.next()

				if (quirk == null) {
					continue
				}

				newSize =
					when (p0) {
						4 -> Size(640, 480)
						5 -> Size(960, 720)
						6 -> Size(1440, 1080)
						else -> null
					}

				break
			}
			if (newSize == null) {
				cache[p0] = output
				return output
			}
			val newVideoProfiles = ArrayList<androidx.camera.core.impl.f_2>()
			for (videoProfile in output!!.c() as List<androidx.camera.core.impl.f_2>) {
				newVideoProfiles.add(
					androidx.camera.core.impl.f_2(
						videoProfile.a,
						videoProfile.b,
						videoProfile.c,
						videoProfile.d,
						newSize.width,
						newSize.height,
						videoProfile.g,
						videoProfile.h,
						videoProfile.i,
						videoProfile.j
					)
				)
			}
			// With no video profiles to rebuild, control falls through and caches null for the id.
			if (!newVideoProfiles.isEmpty()) {
				output = androidx.camera.core.impl.e_2.e(
					output.d(),
					output.a(),
					output.b(),
					newVideoProfiles
				)
				cache[p0] = output
				return output
			}
		}
		// Unsupported ids cache null too, unlike getValidatedProfiles.
		output = null
		cache[p0] = output
		return output
	}

	/**
	 * Clears only the slot that resolveScope(null) picks, not all three.
	 */
	override fun clear() {
		resolveScope(null).clear()
	}

	/**
	 * Only the merged-scope role, kind 21, can be cloned; every other kind throws.
	 */
	@Throws(CloneNotSupportedException::class)
	fun clone(): Any {
		return when (kind) {
			21 -> clone_2()
			else -> throw CloneNotSupportedException()
		}
	}

	override fun d(iterable: io.sentry.e_2?, e_2: E_2?) {
		resolveScope(null).d(iterable, e_2)
	}

	/**
	 * An explicit type picks a slot directly, and COMBINED returns this merged view. With null,
	 * the default type from first's options decides, and a default of COMBINED or any unlisted
	 * value falls back to third.
	 */
	fun resolveScope(sdkVersion: o1_2?): U_2 {
		val isolationScope: U_2 = (second as U_2)
		val currentScope: U_2 = (third as U_2)
		val globalScope: k1_2 = (first) as k1_2

		if (sdkVersion != null) {
			when (sdkVersion) {
				o1_2.CURRENT -> return currentScope
				o1_2.ISOLATION -> return isolationScope
				o1_2.GLOBAL -> return globalScope
				o1_2.COMBINED -> return this
				else -> {}
			}
		}

		val version = globalScope.k.defaultScopeType
		return when (version) {
			o1_2.CURRENT -> currentScope
			o1_2.ISOLATION -> isolationScope
			o1_2.GLOBAL -> globalScope
			else -> currentScope
		}
	}

	/**
	 * Values equal to the shared v_2.b count as absent, so third wins unless it returns that
	 * value, then second, else first's s.
	 */
	override fun e(): io.sentry.protocol.v_2? {
		val client = (third as U_2).e()
		val emptyId = io.sentry.protocol.v_2.b
		if (emptyId != client) {
			return client
		}
		val scope = (second as U_2).e()
		if (emptyId != scope) {
			return scope
		}
		return (first as k1_2).s
	}

	/**
	 * Raw access that includes hidden children.
	 */
	fun getUnfilteredChildAt(index: Int): View? = (first as L_2).a.getChildAt(index)

	override fun f(): v2_2? {
		return resolveScope(null).f()
	}

	fun getUnfilteredChildCount(): Int = (first as L_2).a.childCount

	/**
	 * Runs only when tracing is on and a throwable is present. It follows cause links to the root
	 * and stops on a self-cause: A caused by B caused by C looks up C in first's u map.
	 */
	fun findThrowableSpan(throwable: J1_2) {
		val client = first as k1_2
		if (client.k.isTracingEnabled && throwable.a() != null) {
			val map = client.u
			var t = throwable.a()
			Checks.requireNonNull(t, "throwable cannot be null")
			while (t.cause != null && t.cause !== t) {
				t = t.cause!!
			}
			map.get(t)
		}
	}

	/**
	 * Maps the integral plus phase c onto a sine with one full turn per unit: an integral of 0.25
	 * with c 0 gives sin(pi/2) = 1.0.
	 */
	fun getValue(d: Double, c: Double): Double = Math.sin((integrate(d) + c) * (2 * Math.PI))

	/**
	 * Mirror of detachViewFromParent. The hidden bit is inserted first, and the holder must be
	 * temporarily detached (or ignored) or this throws. Its flag is cleared before RecyclerView.a
	 * reattaches it at the raw index.
	 */
	fun attachViewToParent(view: View, i: Int, params: ViewGroup.LayoutParams?, z: Boolean) {
		val recyclerView = (first as L_2).a
		val localIndex = if (i < 0) recyclerView.childCount else getOffset(i)
		(second as BitBucket).insert(localIndex, z)
		if (z) hideViewInternal(view)
		val holder = RecyclerView.J(view)
		if (holder != null) {
			if (!holder.isTmpDetached && !holder.shouldIgnore()) {
				throw IllegalArgumentException("Called attach on a child which is not detached: $holder${recyclerView.z()}")
			}
			holder.clearTmpDetachFlag()
		}
		RecyclerView.a(recyclerView, view, localIndex, params)
	}

	/**
	 * Maps the library name through i_2.q and places it in the app-private directory from
	 * getDir("lib"), which loadLibrary also scans.
	 */
	fun getLibraryFile(context: Context, name: String?): File {
		val mappedLibName = io.sentry.hints.i_2.q(name)
		val dir = context.getDir("lib", Context.MODE_PRIVATE)
		return File(dir, mappedLibName)
	}

	/**
	 * Gathers the ids of every stored HTML campaign and hands that set to
	 * ResourceHandler.removeUnused.
	 */
	@Throws(JSONException::class)
	fun syncHtmlAssets() {
		val sdkInstance = second as SdkInstance
		Logger2.log(sdkInstance.logger, 0, null, null, HtmlAssetLogMessage(16, this), 7)
		val campaignRepository = (third as InAppCache).repository
		val list: List<*> = run {
			var cursor: Cursor? = null
			val campaigns = try {
				// Campaigns are read ordered by priority, then by newest update. On any failure
				// the error is logged, the cursor is closed and an empty list is used, so
				// removeUnused then receives an empty id set.
				cursor = (campaignRepository.primary as DataAccessor).dbAdapter.query(
					"INAPP_V3",
					QuerySpec(Projections.INAPP_COLUMNS, null, "priority DESC, last_updated_time DESC", 0, 44)
				)
				(campaignRepository.tertiary as EntityMapper).toCampaigns(cursor)
			} catch (e: Throwable) {
				try {
					Logger2.log(
						(campaignRepository.secondary as SdkInstance).logger,
						1,
						e,
						null,
						RepositoryLogMessage(campaignRepository, 14),
						4
					)
				} finally {
					cursor?.close()
				}
				return@run emptyList<Any>()
			}
			cursor?.close()
			campaigns
		}
		val nonPrimaryList = CampaignFilters.toEntities(list)
		val htmlCampaignIterator = ArrayList<Any?>()
		for (campaign in nonPrimaryList) {
			val template = (campaign as CampaignEntity).meta
			if (template.templateType == TemplateType.HTML) {
				htmlCampaignIterator.add(campaign)
			}
		}
		// Duplicate campaign ids collapse in the set.
		val campaignIds = (htmlCampaignIterator as ArrayList<CampaignEntity>).map { campaign -> campaign.meta.campaignId }.toSet()
		val context = first as Context
		ResourceHandler(context, sdkInstance).removeUnused(campaignIds)
	}

	fun handleNotification(): Boolean {
		// A message flagged gcm.n.noui is treated as handled, and no notification is built.
		if ((third as PushParams).getBoolean("gcm.n.noui")) {
			return true
		}
		val service = second as FirebaseMessagingService
		val keyguardManager = service.getSystemService("keyguard") as KeyguardManager
		// When the screen is not locked and this process's entry has importance 100, the method
		// returns false and builds nothing. Any other importance continues.
		if (!keyguardManager.inKeyguardRestrictedInputMode()) {
			val currentPid = android.os.Process.myPid()
			val activityManager = service.getSystemService("activity") as ActivityManager
			val appProcesses = activityManager.runningAppProcesses
			if (appProcesses != null) {
				for (runningAppProcess in appProcesses) {
					if (runningAppProcess.pid != currentPid) continue
					if (runningAppProcess.importance == 100) {
						return false
					}
					break
				}
			}
		}

		val imageLink = (third as PushParams).getString("gcm.n.image")
		// A malformed image URL is only logged, and the notification is still built without an
		// image.
		val imageDownload: com.google.firebase.messaging.o_2? = if (!TextUtils.isEmpty(imageLink)) {
			try {
				com.google.firebase.messaging.o_2(URL(imageLink))
			} catch (e: MalformedURLException) {
				Log.w("FirebaseMessaging", "Not downloading image, bad URL: $imageLink")
				null
			}
		} else {
			null
		}

		// The download is submitted now but awaited only near the end, so it runs while the rest
		// of the notification is assembled.
		if (imageDownload != null) {
			val duplexExecutor = first as ExecutorService
			val completionSource = CompletionSource()
			imageDownload.b = duplexExecutor.submit(androidx.lifecycle.i_2(18, imageDownload, completionSource))
			imageDownload.c = completionSource.task
		}

		val context = second as FirebaseMessagingService
		val params = third as PushParams
		val manager: PackageManager = context.packageManager
		// Manifest metadata, or an empty bundle when the app info is missing, feeds the default
		// channel, icon and color lookups.
		val messagingMetadata: Bundle = (try {
			val applicationInfo = manager.getApplicationInfo(context.packageName, 128)
			applicationInfo?.metaData
		} catch (e: PackageManager.NameNotFoundException) {
			Log.w("FirebaseMessaging", "Couldn't get own application info: $e")
			null
		}) ?: Bundle.EMPTY

		val channelId: String? = params.getString("gcm.n.android_channel_id")

		// Channel choice is null below API 26 or when the app targets below 26. Otherwise it takes
		// the requested channel if that channel exists, then the manifest default if that exists,
		// else the fallback channel. The fallback is created with the app's label string, or Misc,
		// when the a_2.a check returns null.
		val notificationChannelId: String? = run channel@{
			if (Build.VERSION.SDK_INT < 26) {
				return@channel null
			}
			try {
				if (context.packageManager.getApplicationInfo(context.packageName, 0).targetSdkVersion < 26) {
					return@channel null
				}
			} catch (e: PackageManager.NameNotFoundException) {
				return@channel null
			}
			val notificationManager: NotificationManager =
				context.getSystemService(NotificationManager::class.java)
			if (!TextUtils.isEmpty(channelId)) {
				if (notificationManager.getNotificationChannel(channelId) != null) {
					return@channel channelId
				}
				Log.w(
					"FirebaseMessaging",
					"Notification Channel requested (" + channelId
							+ ") has not been created by the app. Manifest configuration, or default, value will be used."
				)
			}
			val defaultChannelId: String? =
				messagingMetadata.getString("com.google.firebase.messaging.default_notification_channel_id")
			if (!TextUtils.isEmpty(defaultChannelId)) {
				if (notificationManager.getNotificationChannel(defaultChannelId) != null) {
					return@channel defaultChannelId
				}
				Log.w(
					"FirebaseMessaging",
					"Notification Channel set in AndroidManifest.xml has not been created by the app. Default value will be used."
				)
			} else {
				Log.w(
					"FirebaseMessaging",
					"Missing Default Notification Channel metadata in AndroidManifest. Default value will be used."
				)
			}
			if (com.dexterous.flutterlocalnotifications.a_2.a(notificationManager) == null) {
				val resourceIdentifier = context.resources
					.getIdentifier("fcm_fallback_notification_channel_label", "string", context.packageName)
				val channelName: String = if (resourceIdentifier == 0) {
					Log.e(
						"FirebaseMessaging",
						"String resource \"fcm_fallback_notification_channel_label\" is not found. Using default string channel name."
					)
					"Misc"
				} else {
					context.getString(resourceIdentifier)
				}
				notificationManager.createNotificationChannel(com.dexterous.flutterlocalnotifications.a_2.b(channelName))
			}
			"fcm_fallback_notification_channel"
		}

		val staticPackageName = context.packageName
		val staticResources = context.resources
		val packageManager = context.packageManager
		val notificationBuilder = androidx.core.app.y_2(context, notificationChannelId)
		// Title and body are read localized, and a body also becomes the expanded big-text style.
		val title = params.getLocalizedString(staticResources, staticPackageName, "gcm.n.title")
		if (!TextUtils.isEmpty(title)) {
			notificationBuilder.e = androidx.core.app.y_2.b(title)
		}
		val body = params.getLocalizedString(staticResources, staticPackageName, "gcm.n.body")
		if (!TextUtils.isEmpty(body)) {
			notificationBuilder.f = androidx.core.app.y_2.b(body)
			val bigText = androidx.core.app.w_2(0)
			bigText.f = androidx.core.app.y_2.b(body)
			notificationBuilder.f(bigText)
		}

		val mIconKey = params.getString("gcm.n.icon")
		// Icon search tries the named drawable, then the named mipmap, then the manifest default,
		// then the app's own icon, and finally sym_def_app_icon. Each candidate must pass e_2.a.
		val resId: Int = run icon@{
			if (!TextUtils.isEmpty(mIconKey)) {
				var identifier = staticResources.getIdentifier(mIconKey, "drawable", staticPackageName)
				if (identifier != 0 && com.google.firebase.messaging.e_2.a(staticResources, identifier)) {
					return@icon identifier
				}
				identifier = staticResources.getIdentifier(mIconKey, "mipmap", staticPackageName)
				if (identifier != 0 && com.google.firebase.messaging.e_2.a(staticResources, identifier)) {
					return@icon identifier
				}
				Log.w("FirebaseMessaging", "Icon resource $mIconKey not found. Notification will use default icon.")
			}
			var identifier = messagingMetadata.getInt("com.google.firebase.messaging.default_notification_icon", 0)
			if (identifier == 0 || !com.google.firebase.messaging.e_2.a(staticResources, identifier)) {
				try {
					identifier = packageManager.getApplicationInfo(staticPackageName, 0).icon
				} catch (e: PackageManager.NameNotFoundException) {
					Log.w("FirebaseMessaging", "Couldn't get own application info: $e")
				}
			}
			if (identifier == 0 || !com.google.firebase.messaging.e_2.a(staticResources, identifier)) {
				identifier = android.R.drawable.sym_def_app_icon
			}
			identifier
		}
		notificationBuilder.I.icon = resId

		// gcm.n.sound2 takes precedence over gcm.n.sound. A name matching a raw resource becomes
		// an android.resource URI, while default or an unknown name uses RingtoneManager's default
		// URI for type 2.
		var mSound = params.getString("gcm.n.sound2")
		if (TextUtils.isEmpty(mSound)) {
			mSound = params.getString("gcm.n.sound")
		}
		val soundUri: Uri? = if (TextUtils.isEmpty(mSound)) {
			null
		} else if ("default" != mSound && staticResources.getIdentifier(mSound, "raw", staticPackageName) != 0) {
			Uri.parse("android.resource://$staticPackageName/raw/$mSound")
		} else {
			RingtoneManager.getDefaultUri(2)
		}
		if (soundUri != null) {
			notificationBuilder.e(soundUri)
		}

		val clickAction = params.getString("gcm.n.click_action")
		// Tap target is an explicit click action restricted to this package, else a VIEW intent
		// for gcm.n.link_android or gcm.n.link, else the app's launch intent. The launch intent
		// may be null, which leaves no content intent.
		val launchIntent: Intent? = if (!TextUtils.isEmpty(clickAction)) {
			Intent(clickAction).apply {
				`package` = staticPackageName
				flags = 268435456
			}
		} else {
			var mDeepLink = params.getString("gcm.n.link_android")
			if (TextUtils.isEmpty(mDeepLink)) {
				mDeepLink = params.getString("gcm.n.link")
			}
			val mUri = if (!TextUtils.isEmpty(mDeepLink)) {
				Uri.parse(mDeepLink)
			} else {
				null
			}
			if (mUri != null) {
				Intent("android.intent.action.VIEW").apply {
					`package` = staticPackageName
					data = mUri
				}
			} else {
				val intent = packageManager.getLaunchIntentForPackage(staticPackageName)
				if (intent == null) {
					Log.w("FirebaseMessaging", "No activity found to launch app")
				}
				intent
			}
		}

		val requestCodes = com.google.firebase.messaging.e_2.a
		val contentIntent: PendingIntent? = if (launchIntent == null) {
			null
		} else {
			launchIntent.addFlags(67108864)
			// Copies the message data into the intent minus keys starting with google.c., gcm.n.
			// or gcm.notification., so only the other keys reach the activity.
			val data = params.data
			val extras = Bundle(data)
			for (key in data.keySet()) {
				if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
					continue
				}
				extras.remove(key)
			}
			launchIntent.putExtras(extras)
			if (params.getBoolean("google.c.a.e")) {
				launchIntent.putExtra("gcm.n.analytics_data", params.getAnalyticsData())
			}
			// Each PendingIntent takes the next value of the shared counter as its request code,
			// so intents from different notifications do not match each other.
			PendingIntent.getActivity(context, requestCodes.incrementAndGet(), launchIntent, 1140850688)
		}
		notificationBuilder.g = contentIntent

		// A dismiss broadcast is attached only when google.c.a.e is set. It wraps the dismiss
		// intent inside a RECEIVE intent for this package.
		val dismissIntent: PendingIntent? = if (!params.getBoolean("google.c.a.e")) {
			null
		} else {
			val tempIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.getAnalyticsData())
			PendingIntent.getBroadcast(
				context,
				requestCodes.incrementAndGet(),
				Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
					.putExtra("wrapped_intent", tempIntent),
				1140850688
			)
		}
		if (dismissIntent != null) {
			notificationBuilder.I.deleteIntent = dismissIntent
		}

		val colorValue = params.getString("gcm.n.color")
		// Color takes the message's string first. An unparsable string is logged and falls back to
		// the manifest color resource, and a missing resource gives no color.
		val color: Int? = run color@{
			if (!TextUtils.isEmpty(colorValue)) {
				try {
					return@color Color.parseColor(colorValue)
				} catch (e: IllegalArgumentException) {
					Log.w("FirebaseMessaging", "Color is invalid: $colorValue. Notification will use default color.")
				}
			}
			val colorResource = messagingMetadata.getInt("com.google.firebase.messaging.default_notification_color", 0)
			if (colorResource != 0) {
				try {
					context.getColor(colorResource)
				} catch (e: Resources.NotFoundException) {
					Log.w("FirebaseMessaging", "Cannot find the color resource referenced in AndroidManifest.")
					null
				}
			} else {
				null
			}
		}
		if (color != null) { notificationBuilder.z = color }
		// Flag 16 is set unless the message is marked sticky.
		notificationBuilder.c(16, !params.getBoolean("gcm.n.sticky"))
		notificationBuilder.u = params.getBoolean("gcm.n.local_only")

		val ticker = params.getString("gcm.n.ticker")
		if (ticker != null) { notificationBuilder.I.tickerText = androidx.core.app.y_2.b(ticker) }

		var notificationPriority = params.getInteger("gcm.n.notification_priority")
		// Out-of-range values are dropped, not clamped: priority must lie in -2..2, visibility in
		// -1..1, and count must be non-negative. For example, priority 3 is skipped.
		if (notificationPriority != null && (notificationPriority < -2 || notificationPriority > 2)) {
			Log.w(
				"FirebaseMessaging",
				"notificationPriority is invalid " + notificationPriority + ". Skipping setting notificationPriority."
			)
			notificationPriority = null
		}
		if (notificationPriority != null) { notificationBuilder.k = notificationPriority }

		var visibility = params.getInteger("gcm.n.visibility")
		if (visibility != null && (visibility < -1 || visibility > 1)) {
			Log.w(
				"NotificationParams",
				"visibility is invalid: $visibility. Skipping setting visibility."
			)
			visibility = null
		}
		if (visibility != null) { notificationBuilder.A = visibility }

		var count = params.getInteger("gcm.n.notification_count")
		if (count != null && count < 0) {
			Log.w(
				"FirebaseMessaging",
				"notificationCount is invalid: $count. Skipping setting notificationCount."
			)
			count = null
		}
		if (count != null) { notificationBuilder.j = count }

		val timestamp = params.getEventTime()
		if (timestamp != null) {
			notificationBuilder.l = true
			notificationBuilder.I.`when` = timestamp
		}

		val vibrateTimings = params.getVibrateTimings()
		if (vibrateTimings != null) { notificationBuilder.I.vibrate = vibrateTimings }

		val lightSettings = params.getLightSettings()
		if (lightSettings != null) {
			val lightColor = lightSettings[0]
			val lightOnMs = lightSettings[1]
			val lightOffMs = lightSettings[2]
			val notification = notificationBuilder.I
			notification.ledARGB = lightColor
			notification.ledOnMS = lightOnMs
			notification.ledOffMS = lightOffMs
			// Bit 1 of flags is set only when both the on and off durations are non-zero, and the
			// other flag bits are kept. For example, an on duration of 0 clears bit 1.
			notification.flags = (if (lightOnMs != 0 && lightOffMs != 0) 1 else 0) or (notification.flags and 1.inv())
		}

		// Defaults bits are 1 from default sound, 2 from default vibrate timings and 4 from
		// default light settings. Bit 4 also sets bit 1 of flags.
		var defaults = if (params.getBoolean("gcm.n.default_sound")) 1 else 0
		if (params.getBoolean("gcm.n.default_vibrate_timings")) {
			defaults = defaults or 2
		}
		if (params.getBoolean("gcm.n.default_light_settings")) {
			defaults = defaults or 4
		}
		val notification = notificationBuilder.I
		notification.defaults = defaults
		if ((defaults and 4) != 0) {
			notification.flags = notification.flags or 1
		}

		val notificationTag = params.getString("gcm.n.tag")
		// Without a tag, uptime gives each notification its own tag, so with id 0 for all, a new
		// message does not replace an earlier one. A shared tag does replace it.
		val tag = if (TextUtils.isEmpty(notificationTag)) "FCM-Notification:" + SystemClock.uptimeMillis() else notificationTag

		// Waits at most 5 seconds for the image. A failure, interruption or timeout is only
		// logged, and the last two also close the download, so the notification is shown without a
		// picture. Interruption restores the thread's interrupt flag.
		if (imageDownload != null) {
			try {
				val imageTask = imageDownload.c
				Require.notNull(imageTask)
				val image = Awaiter.await(imageTask, 5L, TimeUnit.SECONDS) as Bitmap?
				notificationBuilder.d(image)
				val v = androidx.core.app.v_2()
				v.e = if (image == null) null else IconCompat.d(image)
				v.f = null
				v.g = true
				notificationBuilder.f(v)
			} catch (e: ExecutionException) {
				Log.w("FirebaseMessaging", "Failed to download image: " + e.cause)
			} catch (e: InterruptedException) {
				Log.w("FirebaseMessaging", "Interrupted while downloading image, showing notification without it")
				imageDownload.close()
				Thread.currentThread().interrupt()
			} catch (e: TimeoutException) {
				Log.w("FirebaseMessaging", "Failed to download image in time, showing notification without it")
				imageDownload.close()
			}
		}

		if (Log.isLoggable("FirebaseMessaging", 3)) {
			Log.d("FirebaseMessaging", "Showing notification")
		}
		val notificationManager = (second as FirebaseMessagingService).getSystemService("notification") as NotificationManager
		notificationManager.notify(tag, 0, notificationBuilder.a())
		// Reached only after posting, so true means a notification was shown or suppressed by
		// noui.
		return true
	}

	override fun j(): helper.ResourceHandler? {
		return resolveScope(null).j()
	}

	/**
	 * Adds to the hidden list only. The BitBucket bit is the caller's job, and addView and
	 * attachViewToParent set it first.
	 */
	fun hideViewInternal(view: View) {
		(third as ArrayList<View>).add(view)
		val layoutManager = first as L_2
		val viewHolder = RecyclerView.J(view)
		if (viewHolder != null) {
			viewHolder.onEnteredHiddenState(layoutManager.a)
		}
	}

	/**
	 * Options always come from first, whatever the default scope type.
	 */
	override fun k(): l2_2 {
		return (first as k1_2).k
	}

	/**
	 * Names already loaded through this instance return early.
	 */
	fun loadLibrary(p0: Context, p1: String) {
		val loadedLibraries = first as HashSet<String?>
		if (loadedLibraries.contains(p1)) {
			logDebug("%s already loaded previously!", p1)
			return
		}
		try {
			// The system loader is tried first. Only an UnsatisfiedLinkError leads to re-linking;
			// other errors propagate.
			System.loadLibrary(p1)
			loadedLibraries.add(p1)
			logDebug("%s (%s) was loaded normally!", p1, null)
			return
		} catch (e: UnsatisfiedLinkError) {
			logDebug("Loading the library normally failed: %s", Log.getStackTraceString(e))
			logDebug("%s (%s) was not loaded normally, re-linking...", p1, null)
			val soFile = getLibraryFile(p0, p1)
			// An already extracted file is loaded directly without re-extracting.
			if (!soFile.exists()) {
				val dirWhereLibsAreCopied: File = p0.getDir("lib", Context.MODE_PRIVATE)
				val extractedLibFile = getLibraryFile(p0, p1)
				// Deletes every file in the library directory whose name starts with the mapped
				// name, except the target file itself.
				val libDeltaZipFile = dirWhereLibsAreCopied.listFiles(
					PrefixFilter(io.sentry.hints.i_2.q(p1))
				)
				if (libDeltaZipFile != null) {
					for (staleLibDeltaZipFile in libDeltaZipFile) {
						if (staleLibDeltaZipFile.absolutePath != extractedLibFile.absolutePath) {
							staleLibDeltaZipFile.delete()
						}
					}
				}
				// The ABI list is SUPPORTED_ABIS, or, when that is empty, CPU_ABI plus CPU_ABI2 if
				// CPU_ABI2 is non-empty.
				var abis = Build.SUPPORTED_ABIS
				if (abis.size <= 0) {
					val secondaryAbi = Build.CPU_ABI2
					abis = if (secondaryAbi != null && secondaryAbi.length != 0) {
						arrayOf(Build.CPU_ABI, secondaryAbi)
					} else {
						arrayOf(Build.CPU_ABI)
					}
				}
				val libName = io.sentry.hints.i_2.q(p1)
				var errorReporterResouce: common.CompositeHandler? = null
				try {
					// A null result means no matching entry for any listed ABI. The exception
					// lists what was searched and what is available, or the listing error's text.
					errorReporterResouce = LibraryExtractor.findLibrary(p0, abis, libName, this)
					if (errorReporterResouce == null) {
						val abiSearchPath: Array<String> = try {
							LibraryExtractor.listAvailable(p0, libName)
						} catch (e2: Exception) {
							arrayOf(e2.toString())
						}
						throw LibraryNotFoundException(
							"Could not find '" + libName + "'. Looked for: " + Arrays.toString(abis) +
									", but only found: " + Arrays.toString(abiSearchPath) + "."
						)
					}
					val zipFile = errorReporterResouce.primary as ZipFile
					// up to five extraction attempts
					for (thisAttempt in 0 until 5) {
						logDebug("Found %s! Extracting...", libName)
						try {
							// A file that cannot be created moves on to the next attempt.
							if (!soFile.exists() && !soFile.createNewFile()) {
								continue
							}
						} catch (iox: IOException) {
							continue
						}
						var libDeltaInputStream: InputStream? = null
						var libFileOutputStream: FileOutputStream? = null
						var extracted = false
						try {
							libDeltaInputStream = zipFile.getInputStream(errorReporterResouce.secondary as ZipEntry)
							libFileOutputStream = FileOutputStream(soFile)
							val buffer = ByteArray(4096)
							var readBytes = 0L
							while (true) {
								val count = libDeltaInputStream.read(buffer)
								if (count == -1) {
									break
								}
								libFileOutputStream.write(buffer, 0, count)
								readBytes += count.toLong()
							}
							libFileOutputStream.flush()
							libFileOutputStream.fd.sync()
							// Success requires the bytes copied to equal the file's length after
							// flush and fsync.
							extracted = readBytes == soFile.length()
						} catch (iox: IOException) {
							// the next attempt starts over
						} finally {
							LibraryExtractor.closeQuietly(libDeltaInputStream)
							LibraryExtractor.closeQuietly(libFileOutputStream)
						}
						if (extracted) {
							// The extracted file becomes readable and executable by everyone and
							// writable by its owner.
							soFile.setReadable(true, false)
							soFile.setExecutable(true, false)
							soFile.setWritable(true)
							break
						}
					}
					try {
						zipFile.close()
					} catch (ignored: IOException) {
					}
				} catch (thisException: Throwable) {
					// The zip is closed before any error is rethrown.
					if (errorReporterResouce != null) {
						try {
							(errorReporterResouce.primary as ZipFile).close()
						} catch (ignored: IOException) {
						}
					}
					throw thisException
				}
			}
			val absolutePath = soFile.absolutePath
			// Loads by absolute path and records the name, so later calls return early.
			System.load(absolutePath)
			loadedLibraries.add(p1)
			logDebug("%s (%s) was re-linked!", p1, null)
		}
	}

	/**
	 * Concatenates first's j, second's l and third's l, then sorts. Every element must be
	 * Comparable, or the sort throws ClassCastException.
	 */
	override fun l(): MutableList<Any?> {
		val list: MutableList<Any?> = CopyOnWriteArrayList()
		list.addAll((first as k1_2).j)
		list.addAll((second as U_2).l())
		list.addAll((third as U_2).l())

		Collections.sort(list as MutableList<Comparable<Any>>)

		return list
	}

	/**
	 * Same concatenation as l but without sorting, so the order stays first, second, third.
	 */
	override fun m(): MutableList<Any?> {
		val list: MutableList<Any?> = CopyOnWriteArrayList()
		list.addAll((first as k1_2).m())
		list.addAll((second as U_2).m())
		list.addAll((third as U_2).m())
		return list
	}

	override fun n() {
		resolveScope(null).n()
	}

	/**
	 * Combines first's p, the other two slots' o values and the default scope type through
	 * io.sentry.i_2.
	 */
	override fun o(): io.sentry.protocol.c_2 {
		val globalScope = first as k1_2
		return io.sentry.i_2(
			globalScope.p,
			(second as U_2).o(),
			(third as U_2).o(),
			globalScope.k.defaultScopeType
		)
	}

	/**
	 * Under the lock, a layout equal to the stored one returns early, so repeated identical
	 * updates notify nobody. Callbacks run after the lock is released, and only those registered
	 * for this activity; each has lastInfo updated before its consumer runs.
	 */
	fun updateLayout(p0: Activity, newLayout: FoldLayoutInfo) {
		val componentRegistry = second as ReentrantLock
		componentRegistry.lock()
		val layouts = third as WeakHashMap<Activity, FoldLayoutInfo?>
		try {
			if (newLayout == layouts.get(p0)) {
				return
			}
			layouts.put(p0, newLayout)
		} finally {
			componentRegistry.unlock()
		}

		val layoutChangeCallbacks = ((first as Delegate).inner as CallbackRegistry).callbacks

		for (callbackWrapper in layoutChangeCallbacks as CopyOnWriteArrayList<CallbackEntry>) {
			if (callbackWrapper.activity != p0) {
				continue
			}

			callbackWrapper.lastInfo = newLayout
			callbackWrapper.consumer.accept(newLayout)
		}
	}

	/**
	 * Each pending callback is handed to cameraInfo's q and the list is then cleared, so a second
	 * failure finds it empty.
	 */
	override fun onFailure(status: Throwable) {
		(third as androidx.camera.view.a_2).e = null
		val pendingCallbacks = first as ArrayList<androidx.camera.core.impl.m_2>
		if (pendingCallbacks.isNotEmpty()) {
			for (callback in pendingCallbacks) {
				(second as F_2).q(callback)
			}
			pendingCallbacks.clear()
		}
	}

	override fun onSuccess(result: Any?) {
		(third as androidx.camera.view.a_2).e = null
	}

	override fun p(h1_2: h1_2?): SdkComponent? {
		return resolveScope(null).p(h1_2)
	}

	/**
	 * Upsert by key: an existing row keeps its id and gets the new value and current time through
	 * updateKeyValue, otherwise a row with id -1 is inserted. Because getKeyValue also returns
	 * null on read errors, a failed read leads to an insert attempt. Errors are logged, never
	 * thrown.
	 */
	fun putKeyValue(
		campaignId: String,
		value: String,
	) {
		val sdkInstance = second as SdkInstance
		try {
			val update = getKeyValue(campaignId)
			if (update != null) {
				val updateCampaignState = KeyValueEntry(
					update.id,
					campaignId,
					value,
					System.currentTimeMillis()
				)
				updateKeyValue(updateCampaignState)
			} else {
				try {
					val campaignState = KeyValueEntry(
						-1L,
						campaignId,
						value,
						System.currentTimeMillis(),
					)
					val cv = (third as EntityMapper).toContentValues(campaignState)
					(first as DbAdapter).insert("KEY_VALUE_STORE", cv)
				} catch (e: Throwable) {
					Logger2.log(
						sdkInstance.logger,
						1,
						e,
						null,
						KeyValueLogMessage(this, 1),
						4,
					)
				}
			}

		} catch (e: Throwable) {
			Logger2.log(
				sdkInstance.logger,
				1,
				e,
				null,
				KeyValueLogMessage(this, 2),
				4,
			)
		}
	}

	/**
	 * Same fallback as B, ending at first's d.
	 */
	override fun q(): String? {
		val client = (third as U_2).q()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).q()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).d
	}

	/**
	 * After this call the array must not be read again.
	 */
	fun recycle() {
		(second as TypedArray).recycle()
	}

	/**
	 * Kind 0 filters by dynamic range, and any other kind applies the stretched-resolution quirk.
	 */
	override fun r(i: Int): a0_2? {
		return when (this.kind) {
			0 -> getValidatedProfiles(i)
			else -> getStretchedProfiles(i)
		}
	}

	/**
	 * Same fallback as B, ending with first's s().
	 */
	override fun s(): d0_2? {
		val client = (third as U_2).s()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).s()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).s()
	}

	/**
	 * Only a view actually in the hidden list triggers onLeftHiddenState, so a second unhide of
	 * the same view does nothing.
	 */
	fun unhideViewInternal(view: View) {
		if ((third as ArrayList<View>).remove(view)) {
			val layoutManager = first as L_2
			val viewHolder = RecyclerView.J(view)
			if (viewHolder != null) {
				viewHolder.onLeftHiddenState(layoutManager.a)
			}
		}
	}

	override fun t(j1_2: j1_2?) {
		resolveScope(null).t(j1_2)
	}

	/**
	 * Updates every row whose key matches, using the mapped values. A database failure is logged
	 * through DefaultLogger, while a failure before reaching the database is logged through the
	 * instance's logger.
	 */
	fun updateKeyValue(campaignState: KeyValueEntry) {
		try {
			val cv = (third as EntityMapper).toContentValues(campaignState)
			val db = (first as DbAdapter)
			val whereClause = "key = ? "
			val selectionArgs = arrayOf(campaignState.key)
			val delegate = db.delegate
			try {
				(delegate.inner as DatabaseHelper).writableDatabase.update("KEY_VALUE_STORE", cv, whereClause, selectionArgs)
			} catch (e: Throwable) {
				DefaultLogger.log(1, e, null, DatabaseLogMessage(delegate, 5), 4)
			}
		} catch (e: Throwable) {
			Logger2.log(
				(second as SdkInstance).logger,
				1,
				e,
				null,
				KeyValueLogMessage(this, 3),
				4,
			)
		}
	}

	/**
	 * Kind 6 shows the bucket and the hidden count, and kind 29 shows the positions in second and
	 * the values in first.
	 */
	override fun toString(): String {
		return when (kind) {
			6 -> second.toString() + ", hidden list:" + (third as ArrayList<View>).size
			29 -> "pos =" + Arrays.toString(second as DoubleArray) + " period=" + Arrays.toString(first as FloatArray)
			else -> super.toString()
		}
	}

	/**
	 * Sets the value on second and third only; first keeps its own.
	 */
	override fun u(value: io.sentry.protocol.v_2?) {
		(second as U_2).u(value)
		(third as U_2).u(value)
	}

	override fun v(throwable: f0_2?) {
		val callback: U_2 = resolveScope(null)

		callback.v(throwable)
	}

	/**
	 * Here an empty list counts as absent: third's non-empty list wins, then second's, else
	 * first's f.
	 */
	override fun w(): List<*> {
		val client = (third as U_2).w()
		if (!client.isEmpty()) {
			return client
		}
		val scope = (second as U_2).w()
		if (!scope.isEmpty()) {
			return scope
		}
		return (first as k1_2).f
	}

	/**
	 * Same fallback as B, ending at first's l.
	 */
	override fun x(): v2_2? {
		val client = (third as U_2).x()
		if (client != null) {
			return client
		}
		val scope = (second as U_2).x()
		if (scope != null) {
			return scope
		}
		return (first as k1_2).l
	}

	/**
	 * True only when the provider supports the id and this role's derived profile set is non-null.
	 * The lookup also fills the cache.
	 */
	override fun y(position: Int): Boolean {
		return when (this.kind) {
			0 -> (first as Z).y(position) && getValidatedProfiles(position) != null
			else -> (first as Z).y(position) && getStretchedProfiles(position) != null
		}
	}

	/**
	 * Merges all three sources and sorts them, then copies them into a new queue from k1_2.a sized
	 * by third's maxBreadcrumbs option.
	 */
	override fun z(): Queue<*> {
		val breadcrumbList = ArrayList<Any?>()
		breadcrumbList.addAll((first as k1_2).z())
		breadcrumbList.addAll((second as U_2).z())
		val currentScope = third as U_2
		breadcrumbList.addAll(currentScope.z())

		Collections.sort(breadcrumbList as MutableList<Comparable<Any>>)

		val breadcrumbs = k1_2.a(currentScope.k().maxBreadcrumbs)

		breadcrumbs.addAll(breadcrumbList)
		return breadcrumbs
	}

	/**
	 * The clone shares first with this instance, while second and third are replaced by their own
	 * clone_2 results.
	 */
	override fun clone_2(): U_2 {
		val isolationScope = (second as U_2).clone_2()
		val currentScope = (third as U_2).clone_2()
		return SdkComponent(
			(first as k1_2),
			isolationScope,
			21,
			currentScope
		)
	}

}
