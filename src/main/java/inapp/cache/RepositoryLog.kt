/*
 * Maps an integer messageType to a fixed repository log text when invoked, covering fetch, cache,
 * error processing and stats upload steps. Many texts end at the colon with no detail, as with 2,
 * 4, 8, 13 and 15 to 17.
 */
package inapp.cache

import kotlin.jvm.functions.Function0

class RepositoryLog(private val inAppRepository: InAppRepository,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
        // Callers pass these numbers directly, so renumbering a branch changes which text every
        // existing call site prints.
        return when(messageType){
            0->"InApp_8.6.0_InAppRepository clearDataAndUpdateCache() : "
            1->"InApp_8.6.0_InAppRepository fetchCampaignPayload() : Fetching in-app campaign payload."
            2->"InApp_8.6.0_InAppRepository fetchCampaignPayload() : "
            3->"InApp_8.6.0_InAppRepository fetchCampaignsPayload() : Fetching in-app campaign payloads."
            4->"InApp_8.6.0_InAppRepository fetchCampaignsPayload() : "
            5->"InApp_8.6.0_InAppRepository fetchInAppCampaignMeta() : Fetching in-app campaign meta"
            6->"InApp_8.6.0_InAppRepository fetchInAppCampaignMeta() : Meta API Failed."
            7->"InApp_8.6.0_InAppRepository fetchTestCampaignPayload() : Fetching in-app test campaign payload."
            8->"InApp_8.6.0_InAppRepository fetchTestCampaignPayload() : "
            // Codes 9 and 10 differ only by the space before the colon.
            9->"InApp_8.6.0_InAppRepository getInAppCampaignById(): "
            10->"InApp_8.6.0_InAppRepository getInAppCampaignById() : "
            11->"InApp_8.6.0_InAppRepository getInAppCampaignById(): campaign entity is null"
            12->"InApp_8.6.0_InAppRepository getTestInAppMetaData(): Fetching Test InApp Meta Data"
            13->"InApp_8.6.0_InAppRepository getTestInAppMetaData(): "
            14->"InApp_8.6.0_InAppRepository logPriorityStageFailure() : logging priority stage failure"
            15->"InApp_8.6.0_InAppRepository processError() : "
            16->"InApp_8.6.0_InAppRepository processFailedCampaigns() : "
            17->"InApp_8.6.0_InAppRepository processServerErrorCampaigns() : "
            // Code 18 is the only processServerErrorCampaigns text that carries a reason; 17 and
            // 19 differ only in the space before the colon.
            18->"InApp_8.6.0_InAppRepository processServerErrorCampaigns(): couldn't log payload parsing error"
            19->"InApp_8.6.0_InAppRepository processServerErrorCampaigns(): "
            20->"InApp_8.6.0_InAppRepository syncTestInAppEvents(): "
            21->"InApp_8.6.0_InAppRepository updateCache() : Updating cache"
            // Code 22 and the else branch give identical text, so any value from 24 up, or any
            // negative value, reads the same as 22.
            22->"InApp_8.6.0_InAppRepository uploadStats() : "
            23->"InApp_8.6.0_InAppRepository uploadStats() : Not pending batches"
            else->"InApp_8.6.0_InAppRepository uploadStats() : "
        }
    }
}
