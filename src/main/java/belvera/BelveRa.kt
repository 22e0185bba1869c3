package belvera

import co.belrabex.hypersnapsdk.helpers.ErrorMonitoringService

/**
 * The crash reporter as the SDK reaches it: one session per workflow, started by BelveRaSentry.initialize.
 * It is also the capture SDK's error monitor: an error the capture screens recover from is sent as a crash is.
 */
object BelveRa : ErrorMonitoringService {
    @JvmStatic
    fun instance(): BelveRa = this

    /** The default handler that was in place before the session's; a crash is handed on to it. */
    val previousHandler: Thread.UncaughtExceptionHandler?
        get() = BelveRaSentry.previousHandler

    /** Stops reporting and puts the earlier default handler back. */
    fun endSession() = BelveRaSentry.close()

    /** Sends [throwable] with the session's scopes; nothing is sent outside a session. */
    override fun captureException(throwable: Throwable) {
        BelveRaSentry.hub?.captureException(throwable)
    }
}
