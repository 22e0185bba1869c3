/*
 * Wraps user attribute updates for an app id: each method builds a UserAttribute, typing the value
 * with attributeType(), and queues a named Job on the task handler of the attribute handler's
 * SdkInstance. Alias and unique id share the key USER_ATTRIBUTE_UNIQUE_ID but go to different
 * handler methods. Date attributes are checked and parsed first, then passed through
 * trackAttribute. An unknown app id returns without work, and failures are logged instead of
 * thrown.
 */
package app.integration

import android.content.Context
import app.core3.attributeType
import app.sdk.core.Logger2
import app.sdk.executor.Job
import app.sdk.internal.ModuleRegistry
import app.sdk.internal.SdkComponents
import app.sdk.model.SdkInstance
import app.sdk.model.UserAttribute
import app.sdk.utils.toIsoDate

object UserAttributes {

    @JvmStatic
    fun setAlias(context: Context, alias: String, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        val userAttributeHandler = SdkComponents.getController(sdkInstance)
        // Keyed the same as setUniqueId; only the handler method called below, updateAlias,
        // differs.
        val userAttribute = UserAttribute("USER_ATTRIBUTE_UNIQUE_ID", alias, alias.attributeType())
        try {
            // The Job runs on the attribute handler's own instance, cast to SdkInstance, rather
            // than on the instance looked up above.
            val attributeHandler = userAttributeHandler.attributeHandler
            (attributeHandler.sdkInstance as SdkInstance).taskHandler.execute(
                Job("SET_ALIAS", false) { attributeHandler.updateAlias(context, userAttribute) }
            )
        } catch (e: Throwable) {
            userAttributeHandler.sdkInstance.logger.log(1, e) { "setAlias() : " }
        }
    }

    @JvmStatic
    fun setUniqueId(context: Context, uniqueId: String, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        val userAttributeHandler = SdkComponents.getController(sdkInstance)
        val userAttribute = UserAttribute(
            "USER_ATTRIBUTE_UNIQUE_ID",
            uniqueId,
            uniqueId.attributeType()
        )
        try {
            val attributeHandler = userAttributeHandler.attributeHandler
            (attributeHandler.sdkInstance as SdkInstance).taskHandler.execute(
                Job("SET_UNIQUE_ID", false) { attributeHandler.updateUniqueId(context, userAttribute) }
            )
        } catch (e: Throwable) {
            userAttributeHandler.sdkInstance.logger.log(1, e) { "setUniqueId() : " }
        }
    }

    @JvmStatic
    fun trackAttribute(context: Context, name: String, value: Any, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        // The type is derived from the value passed in, so for trackDateAttribute the parsed date,
        // not the raw string, decides it.
        val userAttribute = UserAttribute(name, value, value.attributeType())
        val userAttributeHandler = SdkComponents.getController(sdkInstance)
        try {
            val attributeHandler = userAttributeHandler.attributeHandler
            (attributeHandler.sdkInstance as SdkInstance).taskHandler.execute(
                Job("TRACK_ATTRIBUTE", false) { attributeHandler.trackUserAttribute(context, userAttribute) }
            )
        } catch (e: Throwable) {
            userAttributeHandler.sdkInstance.logger.log(1, e) { "trackAttribute() : " }
        }
    }

    @JvmStatic
    fun trackDateAttribute(context: Context, attributeName: String, attributeValue: String, appId: String) {
        try {
            // Blank input is dropped without any log line.
            if (attributeValue.isBlank()) {
                return
            }
            // A parse failure is logged and ends the call here, so the outer catch never sees it.
            val formattedDate = try {
                attributeValue.toIsoDate()
            } catch (t: Throwable) {
                Logger2.print { "trackDateAttribute() : $attributeValue is not in ISO format." }
                return
            }
            // Negative epoch times, i.e. instants before the epoch, are ignored; e.g. a time of -1
            // returns without tracking.
            if (formattedDate.time <= -1) {
                return
            }
            // The string is parsed a second time here instead of reusing formattedDate.
            trackAttribute(context, attributeName, attributeValue.toIsoDate(), appId)
        } catch (e: Throwable) {
            Logger2.print(1, e) { "trackDateAttribute() : " }
        }
    }
}
