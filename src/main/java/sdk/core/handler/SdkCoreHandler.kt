/*
 * Routes user attribute writes, batch metadata, app-open work and notification callbacks to the
 * shared components that SdkComponents returns for the held sdkInstance. A user attribute goes
 * through setUserAttribute, which checks and converts the value and then hands the unique id to
 * identifyUser and every other name to persistUserAttribute. Both paths can end in
 * handleUniqueIdAttribute, which writes the event and schedules a sync when the unique id is
 * involved. Batches pass through prepareBatch, which uses parseBatchMeta and buildBatchMeta so
 * that the stored JSON carries a meta block with a batch id and a request time.
 */
package sdk.core.handler

import action.CopyAction
import analytics.AdInfoProvider
import app.integration.UserAttributes
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import batch.BatchMeta
import com.moengage.core.internal.push.PushManager
import com.moengage.pushbase.push.PushMessageListener
import common.CoreUtils
import config.DevicePreferences
import core.SdkComponents
import app.reports.SyncScheduler
import data.AttributeData
import data.BatchData
import app.ixratec.DeviceAttributeHandler
import display.InAppMessageHandler
import entity.AccountInfo
import entity.GeoPoint
import inapp.InAppCacheProvider
import inappmodule.InAppManager
import model.AttributeType
import model.DataType
import model.EnrichedEvent
import model.ReportTask
import model.SdkInstance
import model.UserAttribute
import notification.ActionParser
import app.action.ActionRouter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.support.NotificationPermissionTracker
import app.sorting.EventProperties
import push.ClickTracker
import push.PushPayloadRegistry
import pushamp.PushAmpManager
import rich.RichNotificationBridge
import storage.TrackingStore
import app.reports.SyncTrigger
import sync.SyncType
import task.PushBaseTask
import app.moengage.PermissionUtils
import validation.AttributeValidator
import java.util.Date

/**
 * Core handler for user attributes, batch metadata, app-open hooks and notification clicks.
 */
class SdkCoreHandler(val sdkInstance: SdkInstance, variant: Int) {

    // ── Module dispatch ──────────────────────────────────────────────────────

    fun notifyListeners(context: Context) {
        // One AccountInfo is built before the loop, and every listener receives that same
        // instance.
        val accountInfo = AccountInfo(PermissionUtils.accountMeta(sdkInstance), 0)
        // Each listener call has its own try block, so a listener that throws is logged and the
        // remaining listeners are still notified.
        SdkComponents.modules(sdkInstance).listeners.forEach { listener ->
            try {
                listener.onNotify(context, accountInfo)
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "SdkCoreHandler NotifyListener : Failed to notify module" }
            }
        }
    }

    // ── Notification action handling ─────────────────────────────────────────

    fun handleNotificationAction(bundle: Bundle, activity: FragmentActivity) {
        sdkInstance.logger.log { "SdkCoreHandler: handleNotificationAction()" }
        // A bundle with moe_action runs its explicit actions. Any other bundle is treated as the
        // default click action.
        if (bundle.containsKey("moe_action")) {
            val actions = ActionRouter.parseActions(bundle)
            // A single Evaluator serves every action in the array, and each action's log lines go
            // through its sdkInstance.
            val executor = Evaluator(sdkInstance, 0)
            val parser = ActionParser()
            for (i in 0 until actions.length()) {
                val actionJson = actions.getJSONObject(i)
                // Entries that the parser cannot turn into an action are skipped without logging,
                // and the loop moves on to the next index.
                val action = parser.parseAction(actionJson) ?: continue
                val type = action.name
                val executorSdk = executor.sdkInstance
                try {
                    // The blank-name check sits inside the try block, so continue here skips only
                    // this action. The catch below also keeps one failing action from stopping the
                    // others.
                    if (type.isBlank()) continue
                    executorSdk.logger.log { "Evaluator executeAction(): action: $action" }
                    // Dispatch depends only on the action name. A name with no branch, for example
                    // "open", is logged as unknown and nothing runs.
                    when (type) {
                        "call" ->
                            executor.call(activity, action)
                        "custom" ->
                            executor.custom(activity.applicationContext, action)
                        "dismiss" ->
                            executor.dismiss(activity.applicationContext, action)
                        "navigate" ->
                            executor.navigate(activity, action)
                        "remindLater" ->
                            executor.remindLater(activity, action)
                        "share" ->
                            executor.share(activity, action)
                        "snooze" ->
                            executor.snooze(activity, action)
                        "copy" -> {
                            val applicationContext = activity.applicationContext
                            // The name alone does not prove the type. A "copy" action that is not
                            // a CopyAction is logged at level 1, and nothing is copied.
                            if (action !is CopyAction) {
                                executorSdk.logger.log(1) { "Evaluator copy(): Action is not of type CopyAction" }
                            } else {
                                executorSdk.logger.log { "Evaluator copy(): Copy action: $action" }
                                val textToCopy = action.text
                                // The text is copied with the application context, not the
                                // activity.
                                PermissionUtils.copyToClipboard(applicationContext, textToCopy)
                                val successMessage = ""
                                if (successMessage.isNotBlank()) {
                                    Toast.makeText(applicationContext, successMessage, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        "track" ->
                            executor.track(activity.applicationContext, action)
                        else ->
                            executorSdk.logger.log { "Evaluator executeAction(): Unknown action, no action to perform!" }
                    }
                } catch (e: Exception) {
                    // Only Exception is caught here. Any other Throwable from an action leaves
                    // this method.
                    executorSdk.logger.log(1, e) { "Evaluator executeAction() : exception" }
                }
            }
        } else {
            // The flag moe_isDefaultAction is set to true in the caller's bundle before the bundle
            // and activity are passed on, so the caller's Bundle object is changed too.
            bundle.putBoolean("moe_isDefaultAction", true)
            PushPayloadRegistry.notificationHandler(sdkInstance).handleDefaultAction(bundle, activity)
        }
    }

    fun notifyPushMessageListener(bundle: Bundle) {
        sdkInstance.logger.log { "SdkCoreHandler notifyPushMessageListener" }
        val registry = PushPayloadRegistry.get(sdkInstance)
        val listener: PushMessageListener = registry.listener
        listener.a.logger.log { "PushMessageListener: payload received" }
    }

    // ── Notification click ───────────────────────────────────────────────────

    fun handleNotificationClick(activity: FragmentActivity) {
        // With no intent or no extras the method returns at once, and neither the campaign
        // tracking nor the click logging below runs.
        val intent = activity.intent ?: return
        val extras = intent.extras ?: return
        val ctx = activity.applicationContext
        val instance = sdkInstance

        try {
            instance.logger.log { "SdkCoreHandler: handleNotificationClick() : " }

            val campaignId = ActionRouter.campaignId(extras)
            // The extras are parsed into a payload whose features choose which branch below runs.
            val payload = PushPayload(instance, 1).parse(extras)
            instance.logger.log { "SdkCoreHandler: handleNotificationClick() : payload: $payload" }
            instance.logger.log { "SdkCoreHandler: handleNotificationClick(): Campaign ID: $campaignId" }
            instance.logger.log { "SdkCoreHandler: handleNotificationClick(): payload features: ${payload.features}" }

            // A blank campaign id skips all tracking in this block, but the click logging after
            // the try block still runs.
            if (!campaignId.isBlank()) {
                // Three outcomes: a non-trackable payload is only logged; a rich push whose
                // template the bridge supports is only logged; every other case tracks the
                // campaign and then passes the extras to RichNotificationBridge.handleClick.
                if (!payload.features.isTrackable) {
                    instance.logger.log { "SdkCoreHandler: handleNotificationClick() : not a MoEngage  notification" }
                } else if (payload.features.isRichPush) {
                    // The comparison with true treats a null handler as unsupported, so a rich
                    // push with no registered handler is still tracked.
                    if (RichNotificationBridge.handler?.isTemplateSupported(ctx, payload, instance) == true) {
                        instance.logger.log { "SdkCoreHandler: handleNotificationClick() : linking screen after click" }
                    } else {
                        ActionRouter.track(ctx, campaignId)
                        RichNotificationBridge.handleClick(ctx, extras, instance)
                    }
                } else {
                    ActionRouter.track(ctx, campaignId)
                    RichNotificationBridge.handleClick(ctx, extras, instance)
                }
            }
        } catch (t: Throwable) {
            // The catch covers only the campaign block, so a failure there still lets the click
            // tracker and click logging below run.
            instance.logger.log(1, t) { "SdkCoreHandler: handleNotificationClick() : " }
        }

        // Lazily creates the shared click tracker.
        var clickTracker = ClickTracker.instance
        // Double-checked creation: the null check outside the lock avoids locking once the tracker
        // exists, and the second check inside the lock stops two threads from each creating a
        // tracker.
        if (clickTracker == null) {
            synchronized(ClickTracker::class.java) {
                clickTracker = ClickTracker.instance ?: ClickTracker()
                ClickTracker.instance = clickTracker
            }
        }
        val clickIntent = activity.intent
        instance.logger.log { "ClickTracker: logNotificationClick() : " }
        // Logging the click is posted as a background task. notifyClick below runs at once on the
        // calling thread, so it may finish before the log task.
        val task = PushBaseTask("PUSH_BASE_LOG_NOTIFICATION_CLICK_TASK", false) {
            ActionRouter.logNotificationClick(ctx, instance, clickIntent)
        }
        instance.taskHandler.postTask(task)
        ActionRouter.notifyClick(ctx, instance, extras, true)
    }

    // ── User identification ──────────────────────────────────────────────────

    fun identifyUser(event: EnrichedEvent, context: Context, attribute: AttributeData, savedAttribute: AttributeData?) {
        // Handles a change of unique id. It compares the incoming value with the one already
        // stored, clears device data when a different id was stored, persists the new value, and
        // tells the sync scheduler that a user was identified.
        val instance = sdkInstance
        try {
            instance.logger.log { "SdkCoreHandler:handleUniqueIdAttribute: " }
            val storedUniqueId = SdkComponents.userSession(context, instance).repository.B()
            val incomingValue = attribute.value
            instance.logger.log { "SdkCoreHandler:handleUniqueIdAttribute: Stored Unique Id: $storedUniqueId Incoming Unique Id: $incomingValue" }
            // When nothing is stored, storedUniqueId is null. A non-null incoming value then
            // counts as different, so the user-identified task below still runs, but no data is
            // cleared.
            val isDifferent = attribute.value != storedUniqueId
            // Data is cleared only when an earlier id exists and differs. Example: stored "a",
            // incoming "b" clears; stored null, incoming "b" does not.
            if (storedUniqueId != null && isDifferent) {
                instance.logger.log { "SdkCoreHandler:handleUniqueIdAttribute: new unique id differs from stored one " }
                SdkComponents.deviceTracker(instance).dataHandler.clear(context, true)
            }
            // The attribute is persisted whether or not the id changed. The return below only
            // skips the user-identified notification when the id is unchanged.
            persistUserAttribute(event, context, attribute, savedAttribute)
            if (!isDifferent) return
            instance.logger.log { "SdkCoreHandler:handleUniqueIdAttribute: $incomingValue" }
            val sessionManager = SdkComponents.deviceTracker(instance).userSession
            // This cast assumes the session value is a SyncScheduler. Any other type throws
            // ClassCastException, which the outer catch logs.
            val sdkManager = sessionManager.value as SyncScheduler
            val sdk = sdkManager.sdkInstance
            // A failure while building or posting the task is logged through the scheduler's own
            // sdkInstance, not through the handler's.
            try {
                val task = PushBaseTask("TAG_USER_IDENTIFIED", false) {
                    sdkManager.onUserIdentified(context)
                }
                sdk.taskHandler.postTask(task)
            } catch (t: Throwable) {
                sdk.logger.log(1, t) { "SyncScheduler onUserIdentified() : onUserIdentified" }
            }
        } catch (t: Throwable) {
            instance.logger.log(1, t) { "SdkCoreHandler:handleUniqueIdAttribute: " }
        }
    }

    /**
     * Assembles a [BatchMeta] from existing state, then backfills any blank fields.
     */
    fun buildBatchMeta(obj: JSONObject): BatchMeta {
        // If no meta block can be parsed, a fresh one is built with a new batch id, the current
        // request time, the tracked attributes, no device preferences and batch number -1.
        var meta = parseBatchMeta(obj)
        if (meta == null) {
            val nextBid = PermissionUtils.batchId()
            val now = PermissionUtils.requestTime()
            val latestAttrs = SdkComponents.attributeTracker(sdkInstance).attributes
            meta = BatchMeta(null, nextBid, now, latestAttrs, -1L)
        }
        // A parsed block can still have empty fields, because parseBatchMeta defaults missing bid
        // and request_time to "". Example: {"meta":{"b_num":3}} keeps b_num 3 but gets a new bid
        // and request time here.
        val bid = meta.bid
        if (bid.isNullOrBlank()) meta.bid = PermissionUtils.batchId()
        val reqTime = meta.requestTime
        if (reqTime.isNullOrBlank()) meta.requestTime = PermissionUtils.requestTime()
        return meta
    }

    // ── Batch metadata ───────────────────────────────────────────────────────

    fun parseBatchMeta(obj: JSONObject): BatchMeta? {
        val instance = sdkInstance
        return try {
            // Returns null both when there is no meta key and when parsing throws. Callers cannot
            // tell these two cases apart.
            if (!obj.has("meta")) return null
            val metaJson = obj.getJSONObject("meta")
            var devicePrefs: DevicePreferences? = null
            if (metaJson.has("dev_pref")) {
                val prefObj = metaJson.getJSONObject("dev_pref")
                // Only the presence of e_t_p inside dev_pref is recorded. Its value is never read.
                devicePrefs = DevicePreferences(0, prefObj.has("e_t_p"))
            }
            // The attributes always come from the live attribute tracker, not from the JSON, so a
            // stored batch picks up the current attribute set.
            BatchMeta(
                devicePrefs,
                metaJson.optString("bid", ""),
                metaJson.optString("request_time", ""),
                SdkComponents.attributeTracker(instance).attributes,
                metaJson.optLong("b_num", -1L),
            )
        } catch (t: Throwable) {
            instance.logger.log(1, t) { "SdkCoreHandler: parseBatchMeta() : " }
            null
        }
    }

    @Throws(JSONException::class)
    fun addMetaToBatch(batchJson: JSONObject) {
        // The existing meta key is replaced as a whole. Only bid, request_time and, when
        // non-empty, dev_pref are written, so b_num and any other key in an earlier meta block are
        // dropped.
        val meta = buildBatchMeta(batchJson)

        val metaJson = JSONObject().apply {
            put("bid", meta.bid)
            put("request_time", meta.requestTime)
            val devicePrefs = meta.devicePreferences
            if (devicePrefs != null) {
                val prefsObj = JSONObject()
                if (devicePrefs.eTp) {
                    prefsObj.put("e_t_p", false)
                }
                // An empty dev_pref object is never written. It appears only when a preference was
                // added above.
                if (prefsObj.length() > 0) {
                    put("dev_pref", prefsObj)
                }
            }
        }
        batchJson.put("meta", metaJson)
    }

    fun prepareBatch(context: Context, batch: BatchData): BatchData {
        try {
            val json = batch.json
            val existing = parseBatchMeta(json)
            // Meta is rebuilt when any one of these is missing: the meta block, a non-blank bid,
            // or a non-blank request time. A batch that has all three is returned as it is.
            if (existing == null || existing.bid?.isNotBlank() != true || existing.requestTime?.isNotBlank() != true) {
                sdkInstance.logger.log { "SdkCoreHandler: prepareBatch(): need to add meta to batch" }
                val userSession = SdkComponents.userSession(context, sdkInstance)
                // addMetaToBatch changes the batch's JSON object in place. Assigning it back to
                // batch.json keeps the field explicit.
                addMetaToBatch(json)
                batch.json = json
                // A batch number of -1 marks a batch with no stored row, so only numbered batches
                // are written back through the user session.
                if (batch.batchNumber != -1L) {
                    userSession.updateBatch(batch)
                }
                return batch
            }
            sdkInstance.logger.log { "SdkCoreHandler: prepareBatch(): meta already available" }
            return batch
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "SdkCoreHandler: prepareBatch(): " }
            return batch
        }
    }

    // ── Misc device helpers ───────────────────────────────────────────────────

    fun trackDeviceType(context: Context) {
        // The device type enum's name is tracked as a DEVICE-typed attribute called deviceType.
        val deviceType = PermissionUtils.deviceType(context).name
        val tracker = SdkComponents.deviceTracker(sdkInstance)
        val attribute = UserAttribute("deviceType", deviceType, AttributeType.DEVICE)
        tracker.attributeHandler.trackAttribute(context, attribute)
    }

    fun trackPermissionStatus(context: Context) {
        val userSession = SdkComponents.userSession(context, sdkInstance)
        val pushPrefs =
            userSession.repository.u()
        val deviceAttrHandler =
            DeviceAttributeHandler(sdkInstance, 1)
        // Tracking is reset when the stored preference's eTp flag is set. This step runs before
        // the permission check and does not depend on it.
        if (pushPrefs.eTp) {
            deviceAttrHandler.resetTracking(context)
        }
        // A missing notification permission is reported as SDK status ReportTask.OTHER. When
        // permission is granted, nothing more happens here.
        if (!PermissionUtils.isPermissionGranted(context, sdkInstance)) {
            sdkInstance.logger.log { "SdkCoreHandler: checkPermission() : notification permission not available, tracking sdk status" }
            deviceAttrHandler.updateSdkStatus(context, ReportTask.OTHER)
        }
    }

    fun checkNotificationPermission(context: Context) {
        try {
            sdkInstance.logger.log { "SdkCoreHandler: checkNotificationPermission() : Will try to track notification permission." }
            val userSession = SdkComponents.userSession(context, sdkInstance)
            val trackingStorage = (userSession.repository.c as TrackingStore).prefs
            // A missing timestamp defaults to 0, so the first call always collects the permission.
            val lastTracked = trackingStorage.getLong("notification_permission_tracked_time", 0L)
            sdkInstance.logger.log { "SdkCoreHandler: checkNotificationPermission: lastTrackedTime: $lastTracked" }
            // Collection is throttled. Example: last tracked at 1,000,000 ms means collection
            // happens only once the current time passes 87,400,000 ms, that is 86,400,000 ms
            // later.
            if (lastTracked + 86400000 < System.currentTimeMillis()) {
                sdkInstance.logger.log { "SdkCoreHandler: checkNotificationPermission: Collecting notification permission." }
                NotificationPermissionTracker.track(context, sdkInstance)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "SdkCoreHandler: checkNotificationPermission() : " }
        }
    }

    /**
     * Validates a user attribute and turns it into an event. The checks run in order (tracking
     * allowed, non-blank name, supported type, conversion, blacklist, date and location path,
     * array limit, size limit), and each failure logs at level 2 and drops the attribute.
     */
    fun setUserAttribute(context: Context, attr: UserAttribute) {
        val instance = sdkInstance
        try {
            var attribute = attr
            instance.logger.log(4, logData = { attr }) {
                "SdkCoreHandler: setUserAttribute() : Adding user Attribute"
            }
            if (!CoreUtils.canTrack(context, instance)) {
                instance.logger.log(2) { "SdkCoreHandler: setUserAttribute() : pre-requisite failed, dropping event:" }
                return
            }
            if (attribute.name.isBlank()) {
                instance.logger.log(2) { "SdkCoreHandler: setUserAttribute() : invalid attribute, blank attribute name" }
                return
            }
            val value = attribute.value
            // Float and Boolean pass this check but have no special conversion below. Any other
            // type, such as a Map or a custom class, is rejected.
            val isSupportedType = value is String || value is Int || value is Long ||
                value is Double || value is Float  || value is Boolean ||
                value is Date || value is GeoPoint || value is Location || CoreUtils.isArray(value) ||
                value is JSONArray || value is JSONObject
            if (!isSupportedType) {
                instance.logger.log(2) {
                    "SdkCoreHandler: setUserAttribute() : Unsupported Data type, dropping event : $attribute"
                }
                return
            }
            // Conversion order matters. Object arrays and primitive arrays become JSONArray, while
            // an incoming JSONArray becomes a List and a JSONObject becomes a Map, so the later
            // checks see the converted value.
            if (attribute.value is Array<*>) {
                instance.logger.log { "SdkCoreHandler: setUserAttribute() : Converting all arrays to JSONArray." }
                attribute = attribute.copy(value = JSONArray((attribute.value as Array<*>).toList()))
            } else if (CoreUtils.isPrimitiveArray(attribute.value)) {
                attribute = attribute.copy(value = JSONArray(attribute.value))
            } else if (attribute.value is JSONArray) {
                attribute = attribute.copy(value = PermissionUtils.jsonArrayToList(attribute.value as JSONArray))
            } else if (attribute.value is JSONObject) {
                attribute = attribute.copy(value = PermissionUtils.jsonObjectToMap(attribute.value as JSONObject))
            }

            val validator = AttributeValidator()
            val config = instance.config
            val blackList = config.attributes.blackListedAttributes
            // The blacklist is checked against the exact attribute name after conversion, so a
            // listed name is dropped whatever its value.
            if (blackList.contains(attribute.name)) {
                instance.logger.log(2) { "SdkCoreHandler: setUserAttribute() : $attribute is blacklisted attribute, skipping event" }
                return
            }

            // TIMESTAMP and LOCATION attributes skip the array, size and duplicate checks, as well
            // as persistence. Their event is written straight through handleUniqueIdAttribute.
            if (attribute.type == AttributeType.TIMESTAMP || attribute.type == AttributeType.LOCATION) {
                instance.logger.log { "SdkCoreHandler: setUserAttribute() : is date attribute, trying to track" }
                val dateEvent = buildAttributeEvent(attribute)
                handleUniqueIdAttribute(context, dateEvent)
                return
            }

            // The array limit applies only to values that are still arrays or JSONArray after
            // conversion.
            if ((CoreUtils.isArray(attribute.value) || attribute.value is JSONArray) && AttributeValidator.isTooLarge(attribute)) {
                instance.logger.log(2) { "SdkCoreHandler: setUserAttribute() : Attribute set limit for array exceeded. Dropping the event." }
                return
            }

            val eventJson = JSONObject()
            eventJson.put(attribute.name, attribute.value)
            val enrichedEvent = EnrichedEvent("EVENT_ACTION_USER_ATTRIBUTE", eventJson)
            val eventSize = CoreUtils.sizeOf(enrichedEvent.payload)
            // The event is dropped when the serialized payload size is more than 199680. At
            // exactly 199680 it is still tracked.
            if (eventSize > 199680) {
                instance.logger.log(2) {
                    "SdkCoreHandler: setUserAttribute() : Event size exceeded max batch size: cannot flush event  $eventSize"
                }
                return
            }

            val attributeName = attribute.name
            // The stored record keeps the value as a string and its type name from
            // attributeTypeOf. Example: 42 is saved as "42" with DataType.INTEGER.
            val incomingPair = AttributeData(
                attributeName,
                attribute.value.toString(),
                System.currentTimeMillis(),
                attributeTypeOf(attribute.value).toString(),
            )
            instance.logger.log {
                "SdkCoreHandler: setUserAttribute() : Incoming attribute $attribute"
            }

            val sessionComp = SdkComponents.userSession(context, instance)
            val storedAttr = sessionComp.repository.m(attributeName)
            if (attributeName == "USER_ATTRIBUTE_UNIQUE_ID") {
                // A unique id found in the configured blacklist is dropped before identifyUser, so
                // stored data is neither cleared nor replaced.
                if (!validator.isValidUniqueId(instance.config.attributes.uniqueIdBlackList, incomingPair.value)) {
                    instance.logger.log(2) {
                        "SdkCoreHandler: setUserAttribute() : Unique attribute value is blacklisted: $incomingPair"
                    }
                    return
                }
                identifyUser(enrichedEvent, context, incomingPair, storedAttr)
            } else {
                // Only non-unique-id values are sanitized, and that happens before the comparison
                // with the stored record.
                val sanitizedVal = PermissionUtils.sanitizeValue(incomingPair.value)
                incomingPair.value = sanitizedVal
                instance.logger.log {
                    "SdkCoreHandler: setUserAttribute() : Stored attribute $storedAttr"
                }
                persistUserAttribute(enrichedEvent, context, incomingPair, storedAttr)
            }
        } catch (t: Throwable) {
            instance.logger.log(1, t) { "SdkCoreHandler: setUserAttribute() : " }
        }
    }

    fun persistUserAttribute(
        event: EnrichedEvent,
        context: Context,
        newAttr: AttributeData,
        oldAttr: AttributeData?,
    ) {
        val instance = sdkInstance
        val config = instance.config.attributes
        val attrName = newAttr.name

        // A repeat is skipped only when name, value and data type all match and the new time is
        // within config.limit of the old time. Example: limit 1000, old time 5000: a new time of
        // 5800 is skipped (6000 ≥ 5800), a new time of 6500 is tracked.
        if (oldAttr != null &&
            attrName == oldAttr.name &&
            newAttr.value == oldAttr.value &&
            newAttr.dataType == oldAttr.dataType &&
            oldAttr.lastTrackedTime + config.limit >= newAttr.lastTrackedTime
        ) {
            instance.logger.log { "SdkCoreHandler: : Same attribute set, skipping event not modifying local data " }
            return
        }

        // The event is written before the local record is saved, so a failure while saving still
        // leaves the event tracked.
        handleUniqueIdAttribute(context, event)
        instance.logger.log {
            "SdkCoreHandler: setUserAttribute() : tracking current attribute value $newAttr"
        }
        val sessionComp = SdkComponents.userSession(context, instance)
        if (attrName == "USER_ATTRIBUTE_UNIQUE_ID") {
            instance.logger.log { "SdkCoreHandler: : tracking unique id " }
            // Unique ids are saved through the session. Every other attribute is stored through
            // the repository.
            sessionComp.saveUniqueId(newAttr)
        } else {
            sessionComp.repository.c(newAttr)
        }
    }

    // ── Attribute events and app open ────────────────────────────────────────

    /**
     * Builds an [EnrichedEvent] for TIMESTAMP or LOCATION typed user attributes.
     */
    @Throws(JSONException::class)
    fun buildAttributeEvent(attribute: UserAttribute): EnrichedEvent {
        sdkInstance.logger.log {
            "SdkCoreHandler: buildAttributeEvent(): $attribute"
        }
        val attrValue = attribute.value
        val key = attribute.name
        // A TIMESTAMP accepts only a Date or a Long epoch in milliseconds. Other values, and any
        // type besides TIMESTAMP and LOCATION, throw IllegalArgumentException, which
        // setUserAttribute catches and logs.
        return when (attribute.type) {
            AttributeType.TIMESTAMP -> {
                sdkInstance.logger.log {
                    "SdkCoreHandler: buildAttributeEvent(): Timestamp Attribute"
                }
                if (attrValue is Date) {
                    val props = EventProperties(6, false)
                    props.put(attrValue, key)
                    EnrichedEvent("EVENT_ACTION_USER_ATTRIBUTE", props.toJson())
                } else {
                    if (attrValue !is Long) {
                        sdkInstance.logger.log(1) {
                            "SdkCoreHandler: buildAttributeEvent(): Not a valid date type"
                        }
                        throw IllegalArgumentException("Not a valid date type")
                    }
                    val props = EventProperties(6, false)
                    val epoch = attrValue
                    // With a blank name the Long path still returns an event, but the event has no
                    // properties. The Date path passes the name to props.put without this check.
                    if (key.isNotBlank()) {
                        props.properties.put(key, Date(epoch))
                    }
                    EnrichedEvent("EVENT_ACTION_USER_ATTRIBUTE", props.toJson())
                }
            }
            AttributeType.LOCATION -> {
                val props = EventProperties(6, false)
                props.put(attrValue, key)
                EnrichedEvent("EVENT_ACTION_USER_ATTRIBUTE", props.toJson())
            }
            else -> {
                sdkInstance.logger.log(1) {
                    "SdkCoreHandler: buildAttributeEvent(): Not a valid date type"
                }
                throw IllegalArgumentException("Not a valid date type")
            }
        }
    }

    fun onAppOpened(context: Context) {

        val instance = sdkInstance
        // In-app work runs only when an in-app handler is registered. The cache is set up first so
        // the metadata fetch below has a cache to use.
        if (InAppManager.handler != null) {
            val cache = InAppCacheProvider.getCache(context, instance)
            val cacheSdk = cache.sdkInstance
            cacheSdk.logger.log { "InApp App Opened" }
            if (!cache.isInitialized) {
                cacheSdk.logger.log { "InApp cache not initialised, initialising" }
                cache.initialize()
            }

            val controller = InAppCacheProvider.getController(instance)
            val controllerSdk = controller.sdkInstance
            controllerSdk.logger.log { "InApp Sync: App Open" }
            // The fetch is passed to executeTask, not postTask as elsewhere in this class, and
            // runs through the controller's task handler.
            val task = PushBaseTask("FETCH_IN_APP_META_TASK", true) {
                InAppMessageHandler(controllerSdk).fetchMeta(context)
            }
            controllerSdk.taskHandler.executeTask(task)
        }

        // Both calls use ?., so a handler that is null skips its call silently.
        PushAmpManager.handler?.onAppOpen(context, instance)
        PushManager.b?.updateNotificationPermission(context, instance)
    }

    fun handleInAppPush(context: Context, extras: Bundle) {
        val instance = sdkInstance
        // An in-app message is shown only when every condition holds: the extras carry moe_inapp
        // or moe_inapp_cid, an in-app handler exists, in-app is enabled and the instance config is
        // active.
        if ((extras.containsKey("moe_inapp") || extras.containsKey("moe_inapp_cid")) &&
            InAppManager.handler != null && instance.config.inApp.enabled && instance.config.isActive
        ) {
            val controller = InAppCacheProvider.getController(instance)
            val sdk = controller.sdkInstance
            try {
                sdk.logger.log { "inAppHandler.setupInAppIfPresent called." }
                val handler = InAppMessageHandler(sdk)
                handler.show(context, extras)
            } catch (t: Throwable) {
                sdk.logger.log(1, t) { " inAppHandler.setupInAppIfPresent: " }
            }
        }
    }

    // ── Companion: static type-check helpers ─────────────────────────────────

    companion object {

        /**
         * Branch order matters only for unlisted types. Anything else, such as a String, Date,
         * List or Map, maps to DataType.STRING.
         */
        @JvmStatic
        fun attributeTypeOf(value: Any): DataType = when (value) {
            is Int -> DataType.INTEGER
            is Double -> DataType.DOUBLE
            is Long -> DataType.LONG
            is Boolean -> DataType.BOOLEAN
            is Float -> DataType.FLOAT
            is JSONArray -> DataType.JSON_ARRAY
            is JSONObject -> DataType.JSON_OBJECT
            else -> DataType.STRING
        }

        /**
         * Only String, Int, Long and Double count. Float, Boolean and every other type return
         * false.
         */
        @JvmStatic
        fun isBasicValue(value: Any): Boolean = when (value) {
            is String -> true
            is Int -> true
            is Long -> true
            is Double -> true
            else -> false
        }
    }

    /**
     * Compares fresh advertising info with the stored values and sends an alias and updates the
     * preferences only for values that changed.
     */
    fun updateAdvertisingId(context: Context) {
        val instance = sdkInstance
        try {
            val userSession = SdkComponents.userSession(context, instance)
            val repo = userSession.repository
            // Returns early when the enabled flag it reads is false, before any advertising info
            // is fetched.
            if (!repo.t().enabled) return
            val cachedAdId = repo.v()
            val isMinSdkAdTracking = (repo.c as TrackingStore).prefs.getInt("PREF_KEY_MOE_ISLAT", 0)
            // A null result from AdInfoProvider ends the method quietly.
            val adInfo = AdInfoProvider.get(context) ?: return

            val currentAdId = adInfo.id
            // A blank id is ignored. A new id is sent as the MOE_GAID alias and saved under
            // PREF_KEY_MOE_GAID, so the next call with the same id finds it cached and skips the
            // alias.
            if (currentAdId.isNotBlank() && currentAdId != cachedAdId) {
                UserAttributes.setAlias(context, "MOE_GAID", currentAdId, "YOUR_APP_ID")
                (userSession.repository.c as TrackingStore).prefs.putString("PREF_KEY_MOE_GAID", currentAdId)
            }

            val isAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            if (isAdTrackingEnabled == isMinSdkAdTracking) return

            UserAttributes.setAlias(context, "MOE_ISLAT", isAdTrackingEnabled.toString(), "YOUR_APP_ID")
            (userSession.repository.c as TrackingStore).prefs.putInt(isAdTrackingEnabled, "PREF_KEY_MOE_ISLAT")
        } catch (t: Throwable) {
            instance.logger.log(1, t) { "SdkCoreHandler: updateAdvertisingId() : " }
        }
    }

    /**
     * Every event passed in is written. A sync of type SET_USER_ATTRIBUTE_UNIQUE_ID is scheduled
     * only when the payload contains USER_ATTRIBUTE_UNIQUE_ID.
     */
    fun handleUniqueIdAttribute(context: Context, event: EnrichedEvent) {
        val instance = sdkInstance
        CoreUtils.writeEvent(context, event, instance)
        if (event.payload.contains("USER_ATTRIBUTE_UNIQUE_ID")) {
            instance.logger.log { "SdkCoreHandler: handleUniqueIdAttribute(): Tracking user attribute unique id" }
            SyncTrigger.schedule(
                context,
                instance,
                SyncType.SET_USER_ATTRIBUTE_UNIQUE_ID,
            )
        }
    }
}
