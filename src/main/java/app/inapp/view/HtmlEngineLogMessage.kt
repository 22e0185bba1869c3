/*
 * Builds log text for an HTML view engine, picking the message by caseIndex and reading the
 * engine's fields each time invoke runs.
 */
package app.inapp.view

internal class HtmlEngineLogMessage(private val engine: HtmlViewEngine, private val caseIndex: Int) :
    () -> Any? {

    /**
     * Case 0 uses a fixed BaseViewEngine prefix instead of logTag. Indices 0 to 8 map to the
     * listed messages, and every other index, negative ones included, gives the createWebView
     * message.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "InApp_8.6.0_BaseViewEngine setContainerMargin(): ViewCreationMeta : " + engine.viewCreationMeta
        1 -> "${engine.logTag} createInApp() : Will try to create in-app view for campaign-id: " + engine.payload.campaignId
        2 -> "${engine.logTag} createInApp() : Device Dimensions: ${engine.deviceDimensions}, status bar height: ${engine.statusBarHeight}"
        3 -> "${engine.logTag} createInApp() : Web-view cannot be used, either does not exist or is disabled."
        4 -> "${engine.logTag} downloadAssets() : Assets download failed, cannot show inapp."
        5 -> "${engine.logTag} handleBackPress() : "
        6 -> "${engine.logTag} handleBackPress() : on back button pressed"
        7 -> "${engine.logTag} handleBackPress(): onKey() : "
        8 -> "${engine.logTag} setUpWebView() : will create web view."
        else -> "${engine.logTag} createWebView() : "
    }
}
