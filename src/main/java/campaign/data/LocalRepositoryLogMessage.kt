/*
 * Supplies fixed log messages for repository operations as a zero-argument function, so one class
 * serves many messages and the caller picks the text by caseId. invoke evaluates
 * repository.javaClass, discards it, and returns the string for the chosen case.
 */
package campaign.data

import app.engine.RichPushNotifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * caseId selects the message; repository is used only for the discarded javaClass read.
 */
internal class LocalRepositoryLogMessage(val repository: RichPushNotifier, val caseId: Int) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        // Cases 2 and 3 return the same text, as do 5 and 6 and also 10 and 12, so distinct ids do
        // not always mean distinct messages. Case 13 is the only one whose text goes past the
        // method name.
        return when (this.caseId) {
            0 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl clearData() : "
            }

            1 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl doesCampaignExistInInbox() : "
            }

            2 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl doesCampaignExists() : "
            }

            3 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl doesCampaignExists() : "
            }

            4 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getCampaignPayloadForCampaignId() : "
            }

            5 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getCampaignPayloadsForActiveCampaigns() : "
            }

            6 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getCampaignPayloadsForActiveCampaigns() : "
            }

            7 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getPushPermissionRequestCount() : "
            }

            8 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayload() : "
            }

            9 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayloadCursor() : "
            }

            10 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl storeCampaign() : "
            }

            11 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl storeCampaignId() : "
            }

            12 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl storeCampaign() : "
            }

            13 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl updateNotificationClick() : Cannot update click, received time not present"
            }
            14 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl updateNotificationClick() : "
            }
            else -> {
                // Every caseId outside 0 to 14, negative values included, lands here and gets the
                // updatePushPermissionRequestCount() text.
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl updatePushPermissionRequestCount() : "
            }
        }
    }
}
