/*
 * Maps an integer message code to a fixed log line and builds it only when invoked, because each
 * instance is a () -> String that can be handed to anything expecting a message supplier. The
 * owner argument is accepted but neither stored nor used.
 */
package inapp.logging

/**
 * messageType is fixed at construction, so one instance always returns the same string.
 */
internal class ConstantLogMessage(
    private val messageType: Int,
    owner: Any?
) : () -> String {

    /**
     * Codes 0 to 28 pick a prefix, and every other value, negatives included, falls to the else
     * branch. For example, 28 yields the deleteAllCampaignPaths prefix ending in ': ', while 29 or
     * -1 yields the same prefix followed by the longer deletion sentence.
     */
    override fun invoke(): String {
        return when (messageType) {
            // Codes 0 and 1 give identical text, as do 6 and 7, and 24 and 25.
            0  -> "InApp_8.6.0_HtmlJavaScriptInterface navigateToNotificationSettings() : "
            1  -> "InApp_8.6.0_HtmlJavaScriptInterface navigateToNotificationSettings() : "
            2  -> "InApp_8.6.0_HtmlJavaScriptInterface navigateToScreen() : "
            3  -> "InApp_8.6.0_HtmlJavaScriptInterface openDeepLink() : "
            4  -> "InApp_8.6.0_HtmlJavaScriptInterface openRichLanding() : "
            5  -> "InApp_8.6.0_HtmlJavaScriptInterface openWebURL() : "
            6  -> "InApp_8.6.0_HtmlJavaScriptInterface requestNotificationPermission() : "
            7  -> "InApp_8.6.0_HtmlJavaScriptInterface requestNotificationPermission() : "
            8  -> "InApp_8.6.0_HtmlJavaScriptInterface setAlias() : "
            9  -> "InApp_8.6.0_HtmlJavaScriptInterface setBirthDate() : "
            10 -> "InApp_8.6.0_HtmlJavaScriptInterface setEmailId() : "
            11 -> "InApp_8.6.0_HtmlJavaScriptInterface setFirstName() : "
            12 -> "InApp_8.6.0_HtmlJavaScriptInterface setGender() : "
            13 -> "InApp_8.6.0_HtmlJavaScriptInterface setLastName() : "
            14 -> "InApp_8.6.0_HtmlJavaScriptInterface setMobileNumber() : "
            15 -> "InApp_8.6.0_HtmlJavaScriptInterface setUniqueId() : "
            16 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttribute() : "
            17 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttributeDate() : "
            18 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttributeLocation() : "
            19 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserLocation() : "
            20 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserName() : "
            21 -> "InApp_8.6.0_HtmlJavaScriptInterface share() : "
            22 -> "InApp_8.6.0_HtmlJavaScriptInterface sms() : "
            23 -> "InApp_8.6.0_HtmlJavaScriptInterface trackClick() : "
            24 -> "InApp_8.6.0_HtmlJavaScriptInterface trackDismiss() : "
            25 -> "InApp_8.6.0_HtmlJavaScriptInterface trackDismiss() : "
            26 -> "InApp_8.6.0_HtmlJavaScriptInterface trackEvent() : "
            27 -> "InApp_8.6.0_HtmlJavaScriptInterface trackRating() : "
            28 -> "TriggerEvaluator_1.3.0_CampaignHandler deleteAllCampaignPaths() : "
            else      -> "TriggerEvaluator_1.3.0_CampaignHandler deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job"
        }
    }
}
