/*
 * Formats log text from two string parameters chosen by the logs index. The messages cover
 * notification tags, notification dismissal, in-app script interface calls and delivery funnel
 * errors, and the text is only built when invoke runs.
 */
package app.cache

class LogMessage(
    val logs: Int, val param1: String,
    val param2: String) : Function0<Any> {

    /**
     * The owner argument is dropped, so callers can pass any object or null without changing the
     * text.
     */
    constructor(logs: Int, owner: Any?, param1: String, param2: String) : this(logs, param1, param2)

    override fun invoke(): Any = when (logs) {
        0 -> "PushBase_8.3.0_Utils getNotificationTagFromCampaignId() : Campaign Id: $param1, Notification Tag : $param2"
        1 -> "RichPush_5.1.0_IntentActionHandler dismissNotification() : notificationTag: $param1, templateName: $param2"
        2 -> "InApp_8.6.0_HtmlJavaScriptInterface copyText() : text to copy: $param1, message: $param2"
        3 -> "InApp_8.6.0_HtmlJavaScriptInterface setUserAttributeDate() : name: $param1, iso date: $param2"
        4 -> "InApp_8.6.0_HtmlJavaScriptInterface sms() : mobile number: $param1, message: $param2"
        else -> "InApp_8.6.0_TestInAppEventHelper trackDeliveryFunnelError(): Track Delivery Funnel Event for CampaignId:$param1 ,Reason: $param2"
    }
}
