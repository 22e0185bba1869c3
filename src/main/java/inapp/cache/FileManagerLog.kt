/*
 * Produces a file-manager log line on invocation by appending str to a text chosen by messageType:
 * 0 for deleting HTML assets, 1 for an image download, anything else for a video fetch.
 */
package inapp.cache

import storage.InAppFileManager
import kotlin.jvm.functions.Function0

class FileManagerLog(private val fileManager: InAppFileManager,private val str: String,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
        return when(messageType){
            0 -> "InApp_8.6.0_InAppFileManager deleteHtmlAssetsForCampaignIds() : campaignId:"+str
            1 -> "InApp_8.6.0_InAppFileManager getRemoteImage() : Downloading image, url - "+str
            else -> {
                "InApp_8.6.0_InAppFileManager getVideoFromUrl(): will try fetch video from url for campaignId: "+str
            }
        }
    }


}
