package co.belrabex.hyperkyc

import android.util.Base64
import kotlin.text.Charsets
import org.json.JSONObject

// Decodes the token's payload segment and reads its appId claim; null on any failure.
internal fun String.getAppIdFromToken() : Any? {
    return runCatching {
        // A token with no dot throws here; runCatching turns that into null.
        val payload = Base64.decode(
            split(".")[1], Base64.DEFAULT
        )
        JSONObject(String(payload, Charsets.UTF_8)).get("appId")
    }.getOrNull()
}
