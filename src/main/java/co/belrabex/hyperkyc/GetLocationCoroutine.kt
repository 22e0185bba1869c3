package co.belrabex.hyperkyc

import android.os.Build
import org.json.JSONObject

internal suspend fun GetLocationCoroutine(
    fragment: WebViewFragment
) {
    // Exactly one side holds a JSON string and the other is the literal "null", so the JS callback
    // gets one object and one null.
    val (successData, errorData) = when (val result =
        LocationFetcher.getCurrentLocation(fragment.requireContext())) {
        is LocationResult.LocationFix -> {
            val location = result.location

            // verticalAccuracyMeters needs API 26 (O); older devices report null even when
            // altitude exists.
            val altitudeAccuracy: Any =
                if (location.hasAltitude() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    location.verticalAccuracyMeters.toDouble()
                } else {
                    // JSONObject.NULL keeps the key present as JS null; putting a Kotlin null
                    // would remove the key instead.
                    JSONObject.NULL
                }

            val problemRaw = JSONObject().apply {
                put("latitude", location.latitude)
                put("longitude", location.longitude)
                put("accuracy", location.accuracy.toDouble())

                put("altitude", if (location.hasAltitude()) location.altitude else JSONObject.NULL)

                put("altitudeAccuracy", altitudeAccuracy)

                put(
                    "heading", if (location.hasBearing()) location.bearing.toDouble() else JSONObject.NULL
                )

                put("speed", if (location.hasSpeed()) location.speed.toDouble() else JSONObject.NULL)
            }

            val locationJson = JSONObject().apply {
                put("coords", problemRaw)
                // Location.time is UTC milliseconds since the epoch.
                put("timestamp", location.time)
            }.toString()

            // The analytics event is logged while the result pair is being built.
            locationJson to "null".also {
                AnalyticsLogger.instance.logEvent(
                    mapOf(
                        "status" to "success",
                        "provider" to result.provider,
                        "source" to result.source,
                        "accuracy" to result.location.accuracy
                    ), "Get Location Result"
                )
            }
        }

        is LocationResult.LocationError -> {
            val errorJson = JSONObject().apply {
                put("code", result.code)
                put("message", result.message)
            }.toString()

            "null" to errorJson.also {
                AnalyticsLogger.instance.logEvent(
                    mapOf(
                        "status" to "error",
                        "errorCode" to result.code,
                        "errorMessage" to result.message
                    ), "Get Location Result"
                )
            }
        }
    }
    // Both values are spliced in as raw JS literals, so each must be valid JSON or null.
    fragment.webView.evaluateJavascript(
        "window.nativeLocationResultCallback($successData, $errorData)", null
    )
}
