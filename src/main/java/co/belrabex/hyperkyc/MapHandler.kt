/*
 * Forwards a non-null data map to the app-foreground analytics event and ignores null.
 */
package co.belrabex.hyperkyc

internal object MapHandler : (Map<String, Any>?) -> Unit {

    override fun invoke(data: Map<String, Any>?) {
        if (data != null) {
            AnalyticsLogger.logAppForegroundEvent(data)
        }
    }
}
