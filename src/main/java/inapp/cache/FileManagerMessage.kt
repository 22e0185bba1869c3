/*
 * Returns a fixed file-manager log text chosen by messageType when invoked; every type other than
 * 0 ends in a bare method prefix with nothing after the colon.
 */
package inapp.cache

import storage.InAppFileManager
import kotlin.jvm.functions.Function0

class FileManagerMessage(private val fileManager: InAppFileManager,private val messageType:Int) : Function0<String>{
    override fun invoke(): String {
       return when(messageType){
            0 ->"InApp_8.6.0_InAppFileManager deleteImagesForCampaignIds() : Deleting images for campaigns"
            1 -> "InApp_8.6.0_InAppFileManager  getGifFromUrl() : "
            2 -> "InApp_8.6.0_InAppFileManager  getImageFromUrl() : "
            // Type 3 is the text FileStreamCloser logs together with the exception when closing
            // its stream throws.
            3 -> "InApp_8.6.0_InAppFileManager getVideo(): onAppBackground() : "
            4 -> "InApp_8.6.0_InAppFileManager getVideo(): "
            else -> "InApp_8.6.0_InAppFileManager  getVideoFromUrl() : "
        }
    }
}
