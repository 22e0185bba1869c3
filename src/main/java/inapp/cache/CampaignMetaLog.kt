/*
 * Lazily supplies a log line for the campaign meta fetch: when invoked, messageType 0 reports the
 * window's start time and any other value reports its end time.
 */
package inapp.cache

import app.campaign.CampaignWindow
import kotlin.jvm.functions.Function0

class CampaignMetaLog(private val inAppRepository: InAppRepository,private val intervalInfo: CampaignWindow,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
       return when(messageType){
            0 -> "InApp_8.6.0_InAppRepository fetchInAppCampaignMeta() : Sync Interval ${intervalInfo.startTime}"
            else -> "InApp_8.6.0_InAppRepository fetchInAppCampaignMeta() : Global Delay ${intervalInfo.endTime}"
        }
    }
}
