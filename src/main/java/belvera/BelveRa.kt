package belvera

/** The crash reporter as the SDK reaches it: one session per workflow, started by BelveRaSentry.initialize. */
object BelveRa {
    @JvmStatic
    fun instance(): BelveRa = this

    /** The default handler that was in place before the session's; a crash is handed on to it. */
    val previousHandler: Thread.UncaughtExceptionHandler?
        get() = BelveRaSentry.previousHandler

    /** Stops reporting and puts the earlier default handler back. */
    fun endSession() = BelveRaSentry.close()
}
