/*
 * Returns an enriched copy of the attributes: the input is re-parsed from its string form so the
 * caller's object stays unchanged, then SDK, OS and screen fields are written over any same-named
 * keys.
 */
package app.support

import app.moengage.PermissionUtils
import app.device.PlatformInfo
import inapp.ScreenData
import org.json.JSONObject

fun addSdkMetaData(
    attributes: JSONObject,
    appMeta: ScreenData,
    platformInfo: PlatformInfo,
): JSONObject {
    val nAttributes = JSONObject(attributes.toString())
    nAttributes.put("sdkVersion", PermissionUtils.getSdkVersion().toString())
    nAttributes.put("os", platformInfo.os)
    nAttributes.put("moe_os_type", platformInfo.osType)
    nAttributes.put("appVersion", appMeta.activityOrientation.toString())
    nAttributes.put("appVersionName", appMeta.activityName)
    return nAttributes
}
