/*
 * Builds Runnable objects that run work later on another thread. The first factory syncs stored
 * event batches for one SDK instance, but only while the app is in background. It ORs the result
 * into a shared BooleanRef and then counts down a latch, so a waiting thread can continue once
 * each runnable finishes. The two onLoadError factories delay a listener's onLoadError call. They
 * take the window index and media period id either from a WindowMediaPeriod or from a Pair.
 */
package app.reports

import android.content.Context
import android.util.Pair
import app.components.SdkComponents
import app.core3.NetworkFlags
import app.integration.IntegrationHolder
import app.logging.Logger
import app.media.LoadEventInfo
import app.media.MediaPeriodId
import app.media.MediaSourceEventListener
import app.media.WindowMediaPeriod
import app.model.SdkInstance
import app.playback.MediaLoadData
import app.wrapper.IntegrationWrapper
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Callers may share one BooleanRef and one CountDownLatch across several of these runnables. The
 * ref ends true if any of them returned true from syncBatches.
 */
internal fun Runnable(
    isSyncSuccessful: Ref.BooleanRef,
    sdkInstance: SdkInstance,
    context: Context,
    flag: Boolean,
    trigger: SyncTrigger?,
    latch: CountDownLatch,
): Runnable =
    Runnable {
        Logger.print(message = ReportsManagerLog(24, sdkInstance))
        // In foreground nothing is synced, and the ref keeps whatever value it already had.
        if (!NetworkFlags.isAppForeground) {
            // or does not short-circuit: this instance syncs even once isSyncSuccessful is
            // true.
            isSyncSuccessful.element = isSyncSuccessful.element or run {
                val reportsHandler = SdkComponents.getReportsHandler(sdkInstance)
                val instance = reportsHandler.sdkInstance
                try {
                    instance.logger.log(message = ReportsManagerLog(22, reportsHandler))
                    // The cache's config is refreshed from the current components before
                    // syncBatches runs.
                    reportsHandler.cache.updateConfig(context, SdkComponents.getComponents(context, instance).config)
                    reportsHandler.syncBatches(trigger, context, flag)
                } catch (t: Throwable) {
                    Logger.print(level = 1, t = t, message = ReportsManagerLog(23, reportsHandler))
                    // A thrown error counts as false, so the or leaves the earlier value of the
                    // ref in place.
                    false
                }
            }
        }
        // Reached whether sync was skipped, succeeded, returned false or was caught, so the
        // latch's count drops by one per runnable.
        latch.countDown()
    }

internal fun onLoadError(
    windowMediaPeriod: WindowMediaPeriod,
    mediaSourceEventListener: MediaSourceEventListener,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    iOException: IOException,
    flag: Boolean
) = Runnable {
    mediaSourceEventListener.onLoadError(
        windowMediaPeriod.windowIndex,
        windowMediaPeriod.mediaPeriodId,
        loadEventInfo,
        mediaLoadData,
        iOException,
        flag
    )
}

internal fun onLoadError(
    integrationHolder: IntegrationHolder,
    pairedParameters: Pair<Int, MediaPeriodId>,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    iOException: IOException,
    flag: Boolean
) = Runnable {
    // The pair's first value is passed as the window index and its second as the media period id.
    val pairedValue = pairedParameters
    (integrationHolder.wrapper as IntegrationWrapper).listener.onLoadError(
        pairedValue.first,
        pairedValue.second,
        loadEventInfo,
        mediaLoadData,
        iOException,
        flag
    )
}
