/*
 * Logs self-handled events under fixed literal prefixes, not a controller tag.
 */
package inapp

import selfhandled.SelfHandledData

internal class SelfHandledLog private constructor(private val logType: Int, private val data: SelfHandledData) : () -> String {

    /**
     * The two public constructors are the only way to choose logType. With a controller it is 0,
     * and with data alone it is 1, so the else branch only ever sees 1.
     */
    constructor(inAppController: InAppController, data: SelfHandledData) : this(0, data)

    constructor(data: SelfHandledData) : this(1, data)

    override fun invoke() = buildString {
        when (logType) {
            0 -> {
                append("InApp_8.6.0_InAppController")
                append(" selfHandledShown() :")
                append(" Campaign: ${data.campaign.name}")
            }

            else -> {
                append("InApp_8.6.0_Utils")
                append(" onSelfHandledAvailable() :")
                append(" Notifying listener, data: $data")
            }
        }
    }
}
