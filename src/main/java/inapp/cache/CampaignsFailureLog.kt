/*
 * Supplies a log line only when invoked, embedding the error's string form; messageType 0 selects
 * the payload-fetch text, 1 the failure-processing text, and any other value the bulk-log text.
 */
package inapp.cache

import app.campaign.CampaignError
import kotlin.jvm.functions.Function0

class CampaignsFailureLog(private val inAppRepository: InAppRepository,private val error: CampaignError,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
        return when (messageType) {
            0 -> "InApp_8.6.0_InAppRepository fetchCampaignsPayload() : $error"

            1 -> "InApp_8.6.0_InAppRepository processCampaignsFailure() : Error: $error"

            else -> "InApp_8.6.0_InAppRepository processCampaignsFailure() : will bulk log. Error: $error"
        }
    }
}
