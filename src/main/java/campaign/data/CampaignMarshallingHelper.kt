/*
 * Converts push campaign records between their entities and database rows, and turns stored
 * payloads into bundles or push payloads. Writers build ContentValues keyed by column name and
 * pass the trigger path, last primary event and template payload through PayloadEncryptor.encrypt.
 * Readers pull the same fields from a Cursor and run PayloadEncryptor.decrypt before parsing. The
 * context and sdkInstance given at construction go to every encrypt and decrypt call. Template and
 * payload readers return null on failure, while cursorToCampaignEntity lets exceptions reach its
 * caller.
 */
package campaign.data

import templates.TemplateCampaignEntity
import payload.PushPayload
import model.EnrichedEvent
import model.SdkInstance
import app.campaign.path.CampaignChannel
import app.integration.PayloadEncryptor
import app.sdk.core.Logger2
import authorization.LogMessage
import db.CampaignEntity
import logging.Logger
import sdk.core.handler.BundleMapper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle

import org.json.JSONException
import org.json.JSONObject

internal class CampaignMarshallingHelper(private val context: Context, private val sdkInstance: SdkInstance) {
    fun campaignToValues(campaign: CampaignEntity): ContentValues {
        val contentValues: ContentValues = ContentValues()
        contentValues.put("campaign_id", campaign.campaignId)
        // The module is written as its enum name so cursorToCampaignEntity can restore it with
        // CampaignChannel.valueOf.
        contentValues.put("module", campaign.module.name)

        // The trigger path is stored as encrypted JSON text, which cursorToCampaignEntity decrypts
        // and parses back into a JSONObject.
        val encryptedTriggerPath: String = campaign.triggerCampaignPath.toString()
        contentValues.put("trigger_campaign_path", PayloadEncryptor.encrypt(this.sdkInstance, this.context, encryptedTriggerPath))

        contentValues.put("primary_event_time", campaign.primaryEventTime)
        contentValues.put("campaign_expiry_time", campaign.campaignExpiryTime)
        contentValues.put("time_for_secondary_event", campaign.timeForSecondaryEvent)
        contentValues.put("job_id", campaign.jobId)

        val enrichedEvent: EnrichedEvent? = campaign.enrichedEvent
        // With no enriched event an empty object {} is stored, and cursorToCampaignEntity reads
        // that back as null because enrichedEventName is absent; for an event named purchase the
        // stored text starts {"enrichedEventName":"purchase", followed by the attributes under
        // enrichedEventAttribute.
        val encryptedLastPrimaryEvent: String = (if (enrichedEvent == null) {
            JSONObject()
        } else {
            JSONObject().put("enrichedEventName", enrichedEvent.eventName).put("enrichedEventAttribute", enrichedEvent.eventAttributes)
        }).toString()
        contentValues.put("last_primary_event", PayloadEncryptor.encrypt(this.sdkInstance, this.context, encryptedLastPrimaryEvent))
        return contentValues
    }

    fun templateCampaignToValues(templateCampaign: TemplateCampaignEntity): ContentValues {
        val contentValues: ContentValues = ContentValues()
        val id: Long = templateCampaign.id
        // An id of -1 counts as unset, so the row is written without an _id value.
        if (id != -1L) {
            contentValues.put("_id", id)
        }
        contentValues.put("campaign_payload", PayloadEncryptor.encrypt(
            this.sdkInstance,
            this.context,
            templateCampaign.campaignPayload
        ))
        contentValues.put("expiry_time", templateCampaign.expiryTime)
        contentValues.put("campaign_id", templateCampaign.campaignId)
        return contentValues
    }

    /**
     * Reads by position: 0 numeric id, 1 campaign id, 2 encrypted payload, 3 expiry time, so the
     * query must return columns in that order. Any Throwable, including a failed decrypt, is
     * logged and gives null.
     */
    fun cursorToTemplateCampaign(cursor: Cursor): TemplateCampaignEntity? {
        try {
            val campaignId: Long = cursor.getLong(0)
            val localCampaignId: String = cursor.getString(1)
            val expiryTime: Long = cursor.getLong(3)
            val campaignPayload: String = PayloadEncryptor.decrypt(
                this.sdkInstance,
                this.context,
                cursor.getString(2)
            )
            return TemplateCampaignEntity(
                campaignId,
                localCampaignId,
                expiryTime,
                campaignPayload
            )
        } catch (e: Throwable) {
            Logger.log(this.sdkInstance.logger, 1, e, null, {
                this.javaClass;
                "PushBase_8.3.0_MarshallingHelper cursorToTemplateCampaignEntity(): "
            }, 4)
            return null
        }
    }

    /**
     * Copies each key into a bundle, recursing so nested JSONObjects become nested bundles. A
     * value of any other type, such as a JSONArray or JSONObject.NULL, is left out. A
     * JSONException stops the loop and the keys copied so far are returned.
     */
    private fun jsonToBundle(jsonObject: JSONObject): Bundle {
        val bundle: Bundle = Bundle()
        try {
            val keys: MutableIterator<String> = jsonObject.keys()
            while (keys.hasNext()) {
                val next: String = keys.next()
                val obj: Any = jsonObject.get(next)
                if (obj is String) {
                    bundle.putString(next, obj)
                } else if (obj is Int) {
                    bundle.putInt(next, obj)
                } else if (obj is Boolean) {
                    bundle.putBoolean(next, obj)
                } else if (obj is Double) {
                    bundle.putDouble(next, obj)
                } else if (obj is Float) {
                    bundle.putFloat(next, obj)
                } else if (obj is Long) {
                    bundle.putLong(next, obj)
                } else if (obj is JSONObject) {
                    bundle.putBundle(next, jsonToBundle(obj))
                }
            }
        } catch (e: JSONException) {
            Logger2.log(1, e, null, LogMessage(24, this), 4)
        }
        return bundle
    }

    fun cursorToPayloadBundle(cursor: Cursor): Bundle? {
        try {
            // The column is found by name, so any projection containing campaign_payload works; a
            // missing column (index -1) or any Exception while decrypting or parsing gives null.
            val jsonPayloadIndex: Int = cursor.getColumnIndex("campaign_payload")
            if (jsonPayloadIndex != -1) {
                val campaignPayload: String = PayloadEncryptor.decrypt(
                    this.sdkInstance,
                    this.context,
                    cursor.getString(jsonPayloadIndex)
                )
                return jsonToBundle(JSONObject(campaignPayload))
            }
        } catch (e: Exception) {
            Logger2.log(1, e, null, {
                this.javaClass;
                "PushBase_8.3.0_MarshallingHelper templateBundleFromCursor() : "
            }, 4)
        }
        return null
    }

    fun cursorToPushPayload(cursor: Cursor): PushPayload? {
        try {
            val jsonPayloadIndex: Int = cursor.getColumnIndex("campaign_payload")
            if (jsonPayloadIndex != -1) {
                val campaignPayload: String = PayloadEncryptor.decrypt(
                    this.sdkInstance,
                    this.context,
                    cursor.getString(jsonPayloadIndex)
                )
                val bundle: Bundle = jsonToBundle(JSONObject(campaignPayload))
                // The bundle built the same way as in cursorToPayloadBundle is then mapped into a
                // PushPayload.
                return BundleMapper(this.sdkInstance, 1).toPushPayload(bundle)
            }
        } catch (e: Exception) {
            Logger2.log(1, e, null, {
                this.javaClass;
                "PushBase_8.3.0_MarshallingHelper notificationBundleFromCursor() : "
            }, 4)
        }
        return null
    }

    /**
     * Reads columns 1 to 8 by position and never column 0. Nothing is caught here, so an unknown
     * channel name, a failed decrypt or malformed JSON reaches the caller.
     */
    fun cursorToCampaignEntity(cursor: Cursor): CampaignEntity {
        val campaignId: String = cursor.getString(1)
        val campaignChannel: CampaignChannel = CampaignChannel.valueOf(cursor.getString(2))

        val encryptedTriggerPath: String = cursor.getString(3)
        val triggerPath: String = PayloadEncryptor.decrypt(
            this.sdkInstance,
            this.context,
            encryptedTriggerPath
        )
        val jsonObject: JSONObject = JSONObject(triggerPath)
        val primaryEventTime: Long = cursor.getLong(4)
        val campaignExpiryTime: Long = cursor.getLong(5)
        val timeForSecondaryEvent: Long = cursor.getLong(6)
        val jobId: Int = cursor.getInt(7)
        val encryptedLastEvent: String = cursor.getString(8)
        val lastEventPayload: String = PayloadEncryptor.decrypt(
            this.sdkInstance,
            this.context,
            encryptedLastEvent
        )
        val lastEvent: JSONObject = JSONObject(lastEventPayload)
        return CampaignEntity(
            campaignId, campaignChannel, jsonObject, primaryEventTime, campaignExpiryTime,
            timeForSecondaryEvent, jobId,
            if (!lastEvent.has("enrichedEventName")) {
                null
            } else {
                // optJSONObject falls back to an empty object when the attributes are missing or
                // not an object, so only the event name is required.
                EnrichedEvent(
                    lastEvent.getString("enrichedEventName"),
                    lastEvent.optJSONObject("enrichedEventAttribute") ?: JSONObject()
                )
            }
        )
    }
}
