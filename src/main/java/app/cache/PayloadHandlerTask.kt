/*
 * A Runnable that maps a push Bundle to a PushPayload and removes that campaign's folder through
 * NotificationDispatcher. If mapping fails, the run ends after logging. A blank campaign id, or a
 * persistent campaign while retryEnabled is true, also ends the run without deleting anything. The
 * folder is deleted only when it exists, and errors from both mapping and processing are caught
 * and logged.
 */
package app.cache

import android.content.Context
import android.os.Bundle
import app.core3.NotificationDispatcher
import app.payload.PayloadLogMessage
import app.sdk.core.SdkInstance
import campaign.data.PushPayload
import core.logger.Logger
import sdk.core.handler.BundleMapper

class PayloadHandlerTask(val context: Context, val sdkInstance: SdkInstance, val payload: Bundle, val retryEnabled: Boolean) : Runnable {
    override fun run() {
        val pushPayload: PushPayload
        try {
            Logger.log(sdkInstance.logger, 0, null, null, PayloadLogMessage(retryEnabled, payload, 2), 7)
            // The second try block needs the mapped payload, so a mapping failure has to end the
            // run here.
            pushPayload = BundleMapper(sdkInstance, 1).map(payload)
        } catch (t: Throwable) {
            Logger.log(sdkInstance.logger, 1, t, null, WebViewInfo.processingFailed, 4)
            return
        }
        val campaignId = pushPayload.campaignId
        try {
            if (campaignId.isBlank()) {
                Logger.log(sdkInstance.logger, 0, null, null, WebViewInfo.blankCampaignId, 7)
                return
            }

            val meta = pushPayload.addOnFeatures
            // Persistent campaigns keep their files only while retryEnabled is set. For example,
            // isPersistent true with retryEnabled false still deletes the folder.
            if (meta.isPersistent && retryEnabled) {
                Logger.log(sdkInstance.logger, 0, null, null, WebViewInfo.skippedForRetry, 7)
                return
            }

            val notificationDispatcher = NotificationDispatcher(context, sdkInstance)
            if (notificationDispatcher.directoryExists(campaignId)) {
                notificationDispatcher.deleteFolder(campaignId)
            }
        } catch (t: Throwable) {
            Logger.log(sdkInstance.logger, 1, t, null, WebViewInfo.processingFailed, 4)
        }
    }
}
