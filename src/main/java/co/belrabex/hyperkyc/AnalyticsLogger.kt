package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.network.apiPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Posts the workflow SDK's analytics events to the backend, in the background. */
object AnalyticsLogger {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** For callers that reach the logger as an instance. */
    val instance: AnalyticsLogger
        get() = this

    /** Properties every later event carries too (an event's own properties win). */
    @Volatile
    private var commonProperties: Map<String, Any?> = emptyMap()

    fun setCommonProperties(properties: Map<String, Any?>) {
        commonProperties = properties
    }

    fun logUserSessionEndEvent(status: String) = post("User Session End", mapOf("status" to status))

    fun logRemoteConfigEvent(data: Map<String, Any?>) = post("Remote Config Fetch", data)

    fun logAppForegroundEvent(properties: Map<String, Any?>) = post("App came to Foreground", properties)

    fun logAppBackgroundEvent(properties: Map<String, Any?>) = post("App went to Background", properties)

    fun logEvent(properties: Map<String, Any?>, eventName: String) = post(eventName, properties)

    private fun post(eventName: String, properties: Map<String, Any?>) {
        val body = JSONObject().put("event", eventName).put("properties", JSONObject(commonProperties + properties)).toString()
        scope.launch { apiPost(Endpoints.analytics(), body = body).onSuccess { it.close() } }
    }
}
