/*
 * Recursively turns org.json objects and arrays into JsonObjectNode and JsonArrayNode trees,
 * mapping JSONObject.NULL to JsonNullNode and every other value to a primitive built from its
 * text.
 */
package app.integration

import app.json.JsonArrayNode
import app.json.JsonNullNode
import app.json.JsonObjectNode
import app.json.jsonPrimitiveOf
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts org.json types to JSON element nodes.
 */
fun JSONObject.toMap(): JsonObjectNode = JsonObjectNode(buildMap {
    for (key in keys()) {
        when (val item = get(key)) {
            is JSONObject -> put(key, item.toMap())
            is JSONArray -> put(key, item.toList())
            // Checked before the fallback so a JSON null is not turned into text; numbers and
            // booleans fall to the else branch, e.g. 42 reaches jsonPrimitiveOf as "42".
            JSONObject.NULL -> put(key, JsonNullNode)
            else -> put(key, jsonPrimitiveOf(item.toString()))
        }
    }
})

@Throws(JSONException::class)
fun JSONArray.toList(): JsonArrayNode = JsonArrayNode(buildList {
    val arrayLength = length()
    for (i in 0 until arrayLength) {
        when (val item = get(i)) {
            is JSONObject -> add(item.toMap())
            is JSONArray -> add(item.toList())
            JSONObject.NULL -> add(JsonNullNode)
            else -> add(jsonPrimitiveOf(item.toString()))
        }
    }
})
