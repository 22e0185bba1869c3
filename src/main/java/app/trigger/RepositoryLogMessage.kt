/*
 * Builds only the fixed prefix of a repository log line, with no value appended, and picks the
 * operation by caseId.
 */
package app.trigger

import app.core2.SdkComponent
import kotlin.jvm.internal.Lambda

internal class RepositoryLogMessage(private val repository: SdkComponent, private val caseId: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        // Cases 0 to 7 each map to one repository operation, and 8 or any other value gives the
        // expiry-update prefix. Every string ends with a colon and a space.
        return when (caseId) {
            6 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl saveCampaignForModule() : "
            4 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getLastScheduledJobId() : "
            1 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl deleteCampaign() : "
            5 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl isCampaignPathExist() : "
            7 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl updateCampaignForModule() : "
            2 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getActiveCampaignsForModule() : "
            0 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl deleteAllCampaignsForModule() : "
            3 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getAllJobIdsForModule() : "
            else -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl updateExpiryTimeForCampaign() : "
        }
    }
}
