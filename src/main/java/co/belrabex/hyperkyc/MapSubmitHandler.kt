/*
 * Forwards a non-null map to the app-background analytics event; null is ignored.
 */
package co.belrabex.hyperkyc

object MapSubmitHandler : ((Map<String, Any>?) -> Unit) {
    override operator fun invoke(map: Map<String, Any>?) {
        if (map != null) {
            AnalyticsLogger.logAppBackgroundEvent(map)
        }
    }
}
