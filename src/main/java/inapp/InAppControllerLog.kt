/*
 * Maps an integer code to a message for the in-app controller's self-handled, test-session,
 * scheduled-campaign and meta-sync paths, prefixed with the controller's tag. An instance is a ()
 * -> String, so the string is built only when invoke() runs. Codes 0 to 28 each have their own
 * branch, and all other values share a fallback.
 */
package inapp

internal class InAppControllerLog(private val inAppController: InAppController, private val logType: Int) : () -> String {
    /**
     * The tag is appended before the when, so every code, the fallback included, starts with it,
     * and each segment opens with a space.
     */
    override fun invoke() = buildString {
        append(inAppController.tag)
        when (logType) {
            0 -> {
                // Segments that stop at ":" or ": " name only the method and add no detail.
                append(" cancelScheduledCampaign(): ")
            }

            1 -> {
                append(" cancelScheduledCampaigns(): will try to cancel the scheduled in-app campaigns")
            }

            2 -> {
                append(" cancelScheduledCampaigns():")
            }

            3 -> {
                append(" clearTestInAppSession() : Clearing TestInApp Session Data")
            }

            4 -> {
                append(" clearTestInAppSession() : Test InApp Session cleared")
            }

            5 -> {
                append(" getSelfHandledInApp() : ")
            }

            6 -> {
                append(" getSelfHandledInApp() : Meta sync has failed")
            }

            7 -> {
                append(" getSelfHandledInApp() : InApp sync pending.")
            }

            8 -> {
                append(" getSelfHandledInApp() : Added pendingSelfHandledListener")
            }

            9 -> {
                append(" getSelfHandledInApps() : Fetching Multiple Self Handled InApps")
            }

            10 -> {
                append(" getSelfHandledInApps() : InApp Module not enabled")
            }

            11 -> {
                append(" getSelfHandledInApps() : Meta sync has failed")
            }

            12 -> {
                append(" getSelfHandledInApps() : InApp sync pending.")
            }

            13 -> {
                append(" getSelfHandledInApps() : Added pendingSelfHandledListener")
            }

            14 -> {
                append(" getSelfHandledInApps(): Error Occurred")
            }

            // Codes 15 to 18 trace handleTestInAppSession(): the check, expiry, the cache update,
            // or no session being present.
            15 -> {
                append(" handleTestInAppSession() : Check test InApp session if exists")
            }

            16 -> {
                append(" handleTestInAppSession(): Test InApp Session Expired, terminating the session")
            }

            17 -> {
                append(" handleTestInAppSession() : Test InApp session Updated to Cache")
            }

            18 -> {
                append(" handleTestInAppSession() : Test InApp session not available, returning")
            }

            19 -> {
                append(" notifyLifecycleChange() : Cannot notify listeners, activity instance is null")
            }

            // Codes 20 and 21 report pending getSelfHandledInApp() and getSelfHandledInApps()
            // calls being processed after a failed meta sync. Codes 6 and 11 log the failure
            // itself.
            20 -> {
                append(" onMetaSyncFailed() : Processing pending getSelfHandledInApp() call")
            }

            21 -> {
                append(" onMetaSyncFailed() : Processing pending getSelfHandledInApps() call")
            }

            22 -> {
                append(" onMetaSyncSuccess() : ")
            }

            23 -> {
                append(" onMetaSyncSuccess() : Processing pending showInApp()")
            }

            24 -> {
                append(" onMetaSyncSuccess() : Processing pending getSelfHandledInApp()")
            }

            25 -> {
                append(" onMetaSyncSuccess() : Processing pending getSelfHandledInApp()")
            }

            26 -> {
                append(" onSessionExpired(): Test InApp Session Expired, terminating the session")
            }

            // Codes 26 to 28 follow onSessionExpired(): expiry, the start of termination, and the
            // termination task having run.
            27 -> {
                append(" onSessionExpired() : Terminating Test InApp Session ")
            }

            28 -> {
                append(" onSessionExpired() : Test InApp Session Termination Task Executed ")
            }

            else -> {
                append(" processPendingNudgeCalls() : ")
            }
        }
    }
}
