/*
 * Acts as a log-message supplier: index 0 gives the module-not-found text, and any other index
 * tries to load and instantiate a named class by reflection.
 */
package app.inbox

import app.sdk.logger.Logger2

internal class InboxHandlerLoader(private val caseIndex: Int) : () -> Any? {

    companion object {
        val NOT_FOUND_LOG = InboxHandlerLoader(0)
        val CREATE_HANDLER = InboxHandlerLoader(1)
    }

    override fun invoke(): Any? = when (caseIndex) {
        0 -> "Core_InboxUIManager loadHandler() : InboxUI module not found"
        else -> try {
            // Returns null whether loading succeeds or fails. Any Throwable, from a missing class
            // to a throwing constructor, prints NOT_FOUND_LOG.
            Class.forName("com.moengage.inbox.ui.internal.InboxUIHandlerImpl").newInstance()
            null
        } catch (e: Throwable) {
            Logger2.print(3, message = NOT_FOUND_LOG)
            null
        }
    }
}
