/*
 * Builds a campaign log line only when invoked, with the campaign appended. A caseId of 0 gives
 * the save text, and any other value gives the update text.
 */
package app.trigger

import app.core2.SdkComponent
import db.CampaignEntity
import kotlin.jvm.internal.Lambda

internal class CampaignLogMessage(private val repository: SdkComponent, private val event: CampaignEntity?, private val caseId: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when (caseId) {
            0 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl saveCampaignForModule() : $event"
            else -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl updateCampaignForModule() : $event"
        }
    }
}
