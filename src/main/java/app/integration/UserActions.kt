/*
 * Routes user deletion and logout for an app id to the SDK controller, queuing each as a named Job
 * on the instance's task handler. Deletion with an unknown app id throws
 * SdkNotInitialisedException, while logout returns silently; errors raised while queuing are
 * logged.
 */
package app.integration

import android.content.Context
import app.compat.ResultCallback
import app.sdk.exception.SdkNotInitialisedException
import app.sdk.executor.Job
import app.sdk.internal.ModuleRegistry
import app.sdk.internal.SdkComponents

object UserActions {

    @JvmStatic
    @Throws(SdkNotInitialisedException::class)
    fun deleteUser(context: Context, appId: String, listener: ResultCallback) {
        val sdkInstance = ModuleRegistry.getInstance(appId)
            ?: throw SdkNotInitialisedException("SDK not initialised with given App-id", 0)
        sdkInstance.apply {
            val userAttributeHandler = SdkComponents.getController(this)
            // The task handler and logger used below come from the controller's own instance, not
            // directly from the looked-up one.
            val instance = userAttributeHandler.sdkInstance
            try {
                // The listener is passed on to deleteCurrentUser; this method itself returns
                // nothing.
                instance.taskHandler.execute(
                    Job("TAG_DELETE_USER", true) { userAttributeHandler.deleteCurrentUser(context, listener) }
                )
            } catch (e: Throwable) {
                instance.logger.log(1, e) { "deleteUser() : " }
            }
        }
    }

    @JvmStatic
    fun logout(context: Context, appId: String) {
        val sdkInstance = ModuleRegistry.getInstance(appId) ?: return
        val userAttributeHandler = SdkComponents.getController(sdkInstance)
        val instance = userAttributeHandler.sdkInstance
        try {
            instance.taskHandler.execute(
                Job("LOGOUT_USER", false) { userAttributeHandler.logoutUser(context) }
            )
        } catch (e: Throwable) {
            instance.logger.log(1, e) { "logout() : " }
        }
    }
}
