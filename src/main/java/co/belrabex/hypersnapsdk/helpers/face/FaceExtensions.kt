@file:JvmName("FaceExtensionsKt")

package co.belrabex.hypersnapsdk.helpers.face

import org.json.JSONObject

/** The video URL the liveness API keeps of a BACKEND-recorded selfie: result.videoUrl, or "" without one. */
fun parseBackendVideoUrl(response: JSONObject?): String =
    response?.optJSONObject("result")?.optString("videoUrl").orEmpty()
