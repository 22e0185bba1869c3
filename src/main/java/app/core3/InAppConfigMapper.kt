/*
 * Converts a campaign payload into the config meta for in-app campaigns. The payload's runtime
 * class picks the branch: standard payloads are unpacked field by field, self-handled payloads are
 * wrapped whole, and any other subtype throws.
 */
package app.core3

import inapp.getCampaignPriority
import app.sdk.core.SdkInstance
import app.sdk.core.CampaignPayload
import app.sdk.core.StandardCampaignPayload
import app.sdk.core.SelfHandledCampaignPayload
import app.sdk.core.InAppConfigMeta
import app.sdk.core.NonIntrusiveInAppConfigMeta
import app.sdk.core.CampaignInAppConfigMeta

internal fun CampaignPayload.toInAppConfigMeta(sdkInstance: SdkInstance) : InAppConfigMeta {
    return when(this){
        is StandardCampaignPayload -> {
            // Only the exact string "NON_INTRUSIVE" adds nudgePosition. Every other campaign type,
            // including a differently cased one, gets the plain InAppConfigMeta.
            when (this.campaignType) {
                "NON_INTRUSIVE" -> {
                    NonIntrusiveInAppConfigMeta(
                        campaignId, getCampaignPriority(this), contexts,
                        nudgePosition, deliveryConfig, campaignType, campaignName, source, extras
                    )
                }
                else -> {
                    InAppConfigMeta(
                        campaignId, getCampaignPriority(this), contexts,
                        deliveryConfig, campaignType, campaignName, source, extras
                    )
                }
            }
        }
        is SelfHandledCampaignPayload -> {
            CampaignInAppConfigMeta(this)
        }
        else -> {
            // Any CampaignPayload subtype other than the two above ends here with a
            // ClassCastException.
            throw ClassCastException("Can't convert provided CampaignPayload to InAppConfigMeta")
        }
    }
}
