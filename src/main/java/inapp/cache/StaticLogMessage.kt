/*
 * Returns a fixed visible-cache, file-manager or repository log text chosen by messageType when
 * invoked; the companion keeps shared instances for the three visible-cache texts.
 */
package inapp.cache

import kotlin.jvm.functions.Function0

class StaticLogMessage(private val messageType:Int) : Function0<String> {

    // The second argument is not used.
    constructor(messageType: Int, owner: Any?) : this(messageType)

    override fun invoke(): String {
        return when (messageType) {
            0 -> "InApp_8.6.0_InAppGlobalCache cacheVisibleCampaignViewInRequired() : "
            1 -> "InApp_8.6.0_InAppGlobalCache cacheVisibleCampaignViewInRequired() : platform type is not tv"
            2 -> "InApp_8.6.0_InAppGlobalCache getAllVisibleInAppForInstance() : "
            3 -> "InApp_8.6.0_InAppFileManager downloadAndSaveFiles() : "
            4 -> "InApp_8.6.0_InAppFileManager  downloadAndSaveHtmlAssets() : "
            5 -> "InApp_8.6.0_InAppRepository onLogout() : "
            else -> "InApp_8.6.0_InAppRepository syncAndResetData() : "
        }
    }

    /**
     * These instances are built once and reused, so VisibleCampaignCache logs on each call without
     * creating a new message object.
     */
    companion object {
        val visibleCheckLog=StaticLogMessage(0)
        val tvCheckLog=StaticLogMessage(1)
        val visibleInAppLog=StaticLogMessage(2)
    }
}
