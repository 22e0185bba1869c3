/*
 * Builds org.json objects for test in-app data. metaToJson writes the session meta, and
 * batchToJson writes a batch whose events are each built by eventToJson from the name, the current
 * screen and contexts, the timestamp and the attributes.
 */
package app.core3

import org.json.JSONArray
import org.json.JSONObject

internal fun metaToJson(meta: SdkConfig): JSONObject {
    return JSONObject().apply {
        put("campaignId", meta.campaignId)
        put("moe_cid_attr", meta.moeCidAttr)
        put("test_inapp_version", meta.testInAppVersion)
        put("session_start_time", meta.sessionStartTime)
    }
}

internal fun batchToJson(testInAppBatch: TestInAppBatch): JSONObject {
    return JSONObject().apply {
        put("campaignId", testInAppBatch.campaignId)
        put("moe_cid_attr", testInAppBatch.moeCidAttr)
        // Events go into the array in the batch's list order.
        put("events", JSONArray().apply {
            testInAppBatch.events.forEach { event ->
                put(eventToJson(event))
            }
        })
    }
}

internal fun eventToJson(testInAppEvent: TestInAppEvent): JSONObject {
    return JSONObject().apply {
        put("name", testInAppEvent.name)
        put("currentState", JSONObject().apply {
            put("screenName", testInAppEvent.currentState.screenName)
            // The contexts collection is written under the singular key "context".
            put("context", JSONArray().apply {
                testInAppEvent.currentState.contexts.forEach { contextName ->
                    put(contextName)
                }
            })
        })
        put("timestamp", testInAppEvent.timestamp)
        put("attributes", testInAppEvent.attributes)
    }
}
