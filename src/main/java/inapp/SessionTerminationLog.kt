/*
 * Builds test in-app session termination messages under fixed literal prefixes. Type 0 is for
 * replacing an existing session, and any other type is for a terminated session.
 */
package inapp

import testsession.SdkConfig

internal class SessionTerminationLog(owner: Any?, private val testInAppSession: SdkConfig?, private val logType: Int) : () -> String {
    override fun invoke() = buildString {
        when (logType) {
            0 -> {
                append("InApp_8.6.0_InAppController terminateAndStartNewSessionIfRequired():")
                append(" Terminating Existing Session and Starting New TestInApp Session : $testInAppSession")
            }

            else -> {
                append("InApp_8.6.0_TestInAppHelper syncAndTerminateSession() : Test InApp Session Terminated for ")
                // With no session, ?.id gives null and the template writes the word null.
                append("${testInAppSession?.id}")
            }
        }
    }
}
