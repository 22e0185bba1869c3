/*
 * Maps a numeric message id to a fixed log string for the triggered in-app handler and the view
 * builder. The string is built only when invoke runs, so a caller can hand the object to a logger
 * and skip the work when nothing is printed. The only state used is the message id passed to the
 * constructor. Ids 0 to 28 each select one string, and every other id goes to the final branch.
 */
package inapp

import kotlin.jvm.internal.Lambda

/**
 * Log message generator for in-app message operations.
 *
 * This class provides log message strings for various in-app message-related events:
 * - TriggeredInAppHandler onAppOpen() (messageId == 0)
 * - TriggeredInAppHandler processPendingCampaignsIfAny() (messageId == 1..3)
 * - TriggeredInAppHandler showTriggeredInAppIfPossible() (messageId == 4)
 * - ViewBuilder getSelfHandledInApp() (messageId == 5..8)
 * - ViewBuilder getSelfHandledInApps() (messageId == 9..10)
 * - ViewBuilder showGeneralInApp() (messageId == 11..15)
 * - ViewBuilder showNudgeInApp() (messageId == 16..21)
 * - ViewBuilder showTriggeredInApp() (messageId == 22..28 and any other messageId)
 *
 * @property messageId The identifier for the message to generate
 */
internal class InAppLogMessage(private val messageId: Int, source: Any?) :
    Lambda<Any>(0), Function0<Any> {

    /**
     * Takes no arguments and returns Any to satisfy Function0, but every branch returns a String
     * constant.
     */
    override fun invoke(): Any {
        // The when expression is the return value. For example, messageId 7 returns the
        // getSelfHandledInApp delayed-campaign text.
        return when (messageId) {
            0 -> {
                "InApp_8.6.0_TriggeredInAppHandler onAppOpen() : will try to process sdk initialisation"
            }

            // Ids 1 and 3 return identical text, so their log lines look the same.
            1 -> {
                "InApp_8.6.0_TriggeredInAppHandler processPendingCampaignsIfAny() : "
            }

            2 -> {
                "InApp_8.6.0_TriggeredInAppHandler processPendingCampaignsIfAny() : will process all pending campaign"
            }

            3 -> {
                "InApp_8.6.0_TriggeredInAppHandler processPendingCampaignsIfAny() : "
            }

            //showTriggeredInAppIfPossible
            4 -> {
                "InApp_8.6.0_TriggeredInAppHandler showTriggeredInAppIfPossible() : "
            }

            5 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApp() : Will try to get self handled inapp"
            }

            6 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApp() : Payload null"
            }

            7 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApp() : Delayed campaign, scheduling campaign"
            }

            // Some ids return only a method prefix ending in ": ". These are 1, 3, 4, 8, 10, 13,
            // 16, 21 and 26.
            8 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApp() : "
            }

            9 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApps() : Will try to get self handled inapp"
            }

            10 -> {
                "InApp_8.6.0_ViewBuilder getSelfHandledInApps() : "
            }

            11 -> {
                "InApp_8.6.0_ViewBuilder showGeneralInApp() : Will try to show general inapp"
            }

            12 -> {
                "InApp_8.6.0_ViewBuilder showGeneralInApp() : Delayed campaign, scheduling campaign"
            }

            13 -> {
                "InApp_8.6.0_ViewBuilder showGeneralInApp() : "
            }

            14 -> {
                "InApp_8.6.0_ViewBuilder showGeneralInApp() : Campaign payload empty"
            }

            15 -> {
                "InApp_8.6.0_ViewBuilder showGeneralInApp() : No suitable campaign found"
            }

            // Ids 16 to 21 all belong to showNudgeInApp. Ids 18 and 20 mark the start and end of
            // nudge filtering, and 17 and 19 report that nothing is left to process.
            16 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : "
            }

            17 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : No Non-intrusive nudges to process"
            }

            18 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : filtering nudges start"
            }

            19 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : filteredCampaignList is empty, cannot process further."
            }

            20 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : filtering nudges end"
            }

            21 -> {
                "InApp_8.6.0_ViewBuilder showNudgeInApp() : "
            }

            // Ids 22 to 28, and every id that matches no branch, log under showTriggeredInApp.
            22 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Can't show InApp"
            }

            23 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Delayed campaign, scheduling campaign"
            }

            24 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Self handled campaign, will try to notify listener"
            }

            25 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Will build in-app."
            }

            26 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : "
            }

            27 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Event can't be null for triggered InApp."
            }

            // 28 is the highest explicit id. Any other value, such as 29 or -1, falls to the else
            // branch and logs "No suitable campaign found."
            28 -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : Campaign payload is null"
            }

            else -> {
                "InApp_8.6.0_ViewBuilder showTriggeredInApp() : No suitable campaign found."
            }
        }
    }
}
