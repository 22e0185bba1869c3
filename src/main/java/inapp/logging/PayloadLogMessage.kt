/*
 * Builds log lines that join a fixed prefix, chosen by an integer code, with a caller-supplied
 * payload string, and does so only when invoke is called. The secondary constructor takes an extra
 * leading owner argument and drops it, so call sites can pass one without it being kept.
 */
package inapp.logging

internal class PayloadLogMessage(
    private val payload: String,
    private val messageType: Int
) : () -> String {

    constructor(owner: Any?, payload: String, messageType: Int) : this(payload, messageType)

    /**
     * The payload is concatenated as it is, with no escaping or trimming, and an empty payload
     * leaves just the prefix. For example, code 14 with payload c1 gives the downloadAndSaveFiles
     * line ending in 'campaignId: c1'.
     */
    override fun invoke(): String {
        // Any code outside 0 to 28, negatives included, produces the setAppStatus line.
        return when (messageType) {
            0  -> "InApp_8.6.0_HtmlJavaScriptInterface setLastName() : last name: " + payload
            1  -> "InApp_8.6.0_HtmlJavaScriptInterface setMobileNumber() : mobile number: " + payload
            2  -> "InApp_8.6.0_HtmlJavaScriptInterface setUniqueId() : uniqueId: " + payload
            3  -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttribute() : userAttrJson: " + payload
            4  -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttributeLocation() : " + payload
            5  -> "InApp_8.6.0_HtmlJavaScriptInterface setUserLocation() : " + payload
            6  -> "InApp_8.6.0_HtmlJavaScriptInterface setUserName() : username: " + payload
            7  -> "InApp_8.6.0_HtmlJavaScriptInterface share() : content: " + payload
            8  -> "InApp_8.6.0_HtmlJavaScriptInterface trackClick() : payload: " + payload
            9  -> "InApp_8.6.0_HtmlJavaScriptInterface trackRating() : " + payload
            // Codes 10 and 11 both place the payload mid-sentence and differ only in the closing
            // clause, so the code alone decides whether the line reports the cached campaign as
            // ignored or as having its expiry time updated.
            10 -> "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation(): " + payload +
                    " already available in cache, ignoring campaign"
            11 -> "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation(): " + payload +
                    " already available in cache, will update the expiry time"
            12 -> "TriggerEvaluator_1.3.0_CampaignModuleCache removeCampaignFromCache() : " + payload
            13 -> "InApp_8.6.0_InAppFileManager  downloadAndSaveFiles() : file already exists. file:" + payload
            14 -> "InApp_8.6.0_InAppFileManager  downloadAndSaveFiles() : downloading files for campaignId: " + payload
            15 -> "InApp_8.6.0_TestInAppEventHelper trackInAppShownEvent(): Track InApp Shown Event - " + payload
            16 -> "Core_AuthorityHandler markAuthorityBlocked(): " + payload
            17 -> "Core_StorageUtils clearEncryptedSharedPreferences(): deleting shared preferences : " + payload
            18 -> "MoEPluginBase_4.2.0__PluginHelper deleteUser() : Payload: " + payload
            19 -> "MoEPluginBase_4.2.0__PluginHelper initialise() Payload: " + payload
            20 -> "MoEPluginBase_4.2.0__PluginHelper logout() Payload: " + payload
            21 -> "MoEPluginBase_4.2.0__PluginHelper optOutTracking() : Payload: " + payload
            22 -> "MoEPluginBase_4.2.0__PluginHelper passPushPayload() : Payload : " + payload
            23 -> "MoEPluginBase_4.2.0__PluginHelper passPushToken(): Payload: " + payload
            // Adding the Char ' ' to the String appends one trailing space after the payload, and
            // only code 24 does this.
            24 -> "MoEPluginBase_4.2.0__PluginHelper permissionResponse() : Payload: " + payload + ' '
            25 -> "MoEPluginBase_4.2.0__PluginHelper resetAppContext() : Will reset app context " + payload
            26 -> "MoEPluginBase_4.2.0__PluginHelper selfHandledCallback() : " + payload
            27 -> "MoEPluginBase_4.2.0__PluginHelper setAlias() : aliasPayload: " + payload
            28 -> "MoEPluginBase_4.2.0__PluginHelper setAppContext() : contextJson: " + payload
            else      -> "MoEPluginBase_4.2.0__PluginHelper setAppStatus() : appStatusPayload: " + payload
        }
    }
}
