/*
 * Turns a numeric log code into a message for the in-app controller: its tag first, then a segment
 * naming a controller method and, for some codes, a fixed detail. Each instance is a () -> String,
 * so the text is built only when invoke() is called. The caller passes the code that matches its
 * call site, as DelayedInAppTask does with 8 before submitting the sync task and with 9 in its
 * catch block.
 */
package inapp

internal class ControllerStateLog(private val inAppController: InAppController, private val logType: Int) : () -> String {
    /**
     * buildString joins the tag and the chosen segment into one string, and every segment starts
     * with a space so it stays apart from the tag.
     */
    override fun invoke() = buildString {
        append(inAppController.tag)
        when (logType) {
            // A segment that ends in ": " with nothing after it carries only the method name. Such
            // codes suit calls that also hand the logger a throwable, as code 9 does.
            0 -> {
                append(" processPendingNudgeCalls() : ")
            }

            1 -> {
                append(" removeContextBasedInAppsIfRequired() : ")
            }

            2 -> {
                append(" removeContextBasedInAppsIfRequired() : ")
            }

            3 -> {
                append(" removeContextBasedInAppsIfRequired() : activity instance can't be null ")
            }

            4 -> {
                append(" resetMetaSyncStatus() : Reset InApp Meta sync status")
            }

            5 -> {
                append(" schedulePeriodicFlushIfRequired() : ")
            }

            6 -> {
                // The time is part of the literal, not read from any value, so this message reads
                // the same on every call.
                append(" schedulePeriodicFlushIfRequired() : Scheduling sync," + " time: 20")
            }

            7 -> {
                append(" schedulePeriodicFlushIfRequired() : ")
            }

            8 -> {
                append(" schedulePeriodicFlushIfRequired() : Will sync data.")
            }

            9 -> {
                append(" schedulePeriodicFlushIfRequired() : ")
            }

            10 -> {
                append(" showInAppIfPossible() : ")
            }

            11 -> {
                append(" showInAppIfPossible() : Sdk Instance is not initialised. Cannot process showInApp().")
            }

            12 -> {
                append(
                    " showInAppIfPossible() :  showInApp() cannot processed, will be processed only" +
                        " when the current orientation is same as the orientation when the in-app show" +
                        " method was called for the first time on the current screen."
                )
            }

            13 -> {
                append(" showInAppIfPossible() : Another in-app visible, cannot show campaign")
            }

            14 -> {
                append(" showInAppIfPossible() : InApp sync pending.")
            }

            15 -> {
                append(" showInAppIfPossible() : ")
            }

            16 -> {
                append(" showInAppIfPossible() : Cannot show in-app, activity is null")
            }

            17 -> {
                append(" showNudgeIfPossible() : Sdk Instance is not initialised. Cannot process showNudge().")
            }

            18 -> {
                append(" showNudgeIfPossible() : InApp sync pending. Queueing the call," + " will be processed after sync is successful.")
            }

            19 -> {
                append(" showNudgeIfPossible() : will schedule a show nudge request.")
            }

            20 -> {
                append(" showNudgeIfPossible() : ")
            }

            21 -> {
                append(" showTriggerInAppIfPossible() : ")
            }

            22 -> {
                append(" shutDownPeriodicFlush() : ")
            }

            23 -> {
                append(" shutDownPeriodicFlush() : Shutting down scheduler.")
            }

            24 -> {
                append(" syncMeta() : ")
            }

            25 -> {
                append(" syncMeta() : sync not required.")
            }

            26 -> {
                append(" syncMeta() : Meta Sync API Failed")
            }

            27 -> {
                append(" syncMeta() : Account or SDK Disabled.")
            }

            28 -> {
                append(" syncMeta() : ")
            }

            else -> {
                append(" updateInAppContext() : ")
            }
        }
    }
}
