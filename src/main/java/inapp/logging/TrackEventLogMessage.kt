/*
 * Formats a trackEvent log line from the event name, three attribute JSON strings and two flags,
 * building it only when invoked; the owner argument is discarded.
 */
package inapp.logging

internal class TrackEventLogMessage(
    owner: Any?,
    private val eventName: String,
    private val generalAttrJson: String,
    private val locationAttrJson: String,
    private val dateAttrJson: String,
    private val isNonInteractive: Boolean,
    private val shouldAttachCampaignMeta: Boolean
) : () -> String {
    /**
     * Booleans render as true or false, and strings are inserted unquoted, so an empty attribute
     * JSON leaves nothing after its label.
     */
    override fun invoke(): String {
        return "InApp_8.6.0_HtmlJavaScriptInterface trackEvent() : eventName: " + eventName +
                ", generalAttrJson: " + generalAttrJson +
                ", locationAttrJson: " + locationAttrJson + ", dateAttrJson: " + dateAttrJson +
                ", isNonInteractive: " + isNonInteractive +
                ", shouldAttachCampaignMeta: " + shouldAttachCampaignMeta
    }
}
