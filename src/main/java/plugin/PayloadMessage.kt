/*
 * Log message lambda that picks a fixed prefix by index and appends the payload; index 3 with
 * payload x yields the trackEvent prefix followed directly by x.
 */
package plugin

class PayloadMessage(
    val payload: String,
    val index: Int,
) : () -> String {
    override fun invoke(): String = buildString {
        when (index) {
            //Plugin Helper
            0 -> append("MoEPluginBase_4.2.0__PluginHelper setUserAttribute() : userAttributePayload: ")

            1 -> append("MoEPluginBase_4.2.0__PluginHelper showNudge() : Payload: ")
            2 -> append("MoEPluginBase_4.2.0__PluginHelper storeFeatureStatus() : Payload ")
            3 -> append("MoEPluginBase_4.2.0__PluginHelper trackEvent() : eventPayload: ")
            4 -> append("MoEPluginBase_4.2.0__PluginHelper updatePushPermissionRequestCount() : Payload: ")

            else -> append("Core_DatabaseUtils isFieldExists() : TableName: MESSAGES, Field Name: ")
        }
        // This runs for every index, the else branch included.
        append(payload)
    }
}
