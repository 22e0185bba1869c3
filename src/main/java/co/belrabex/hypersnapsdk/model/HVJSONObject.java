package co.belrabex.hypersnapsdk.model;

import org.json.JSONObject;

/** A screen's text config: keys to the texts that replace the screen's default strings. */
public class HVJSONObject extends JSONObject {
    /** True when the key holds a value other than null or an empty string. */
    public boolean hasAndNotEmpty(String key) {
        return has(key) && !isNull(key) && !optString(key).isEmpty();
    }
}
