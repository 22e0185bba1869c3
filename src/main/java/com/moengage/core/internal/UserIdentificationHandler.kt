/*
 * Reacts to a user being identified by queuing a background job that passes the event to
 * CardManager, but only when the SDK is enabled and the user is registered. Errors from queuing or
 * from running the job are logged and never rethrown.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.isSdkEnabled
import com.moengage.core.internal.utils.isUserRegistered

internal class UserIdentificationHandler(
    val sdkInstance: SdkInstance,
) {

    private val tag = "Core_UserIdentificationHandler"

    fun handleUserIdentified(context: Context) {
        try {
            // The work runs on the task handler, not the caller's thread, so this method returns
            // as soon as the job is submitted.
            sdkInstance.taskHandler.submit(Job("TAG_USER_IDENTIFIED", false) {
                onUserIdentified(context)
            })
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag handleUserIdentified() : " }
        }
    }

    private fun onUserIdentified(context: Context) {
        try {
            // Both checks must pass before cards are told about the user; otherwise the job only
            // logs and exits.
            if (!isSdkEnabled(context, sdkInstance) || !isUserRegistered(context, sdkInstance)) {
                sdkInstance.logger.log {
                    "$tag deleteUser(): SDK is disabled / User Not Registered"
                }
                return
            }
            CardManager.onUserIdentified(context = context, sdkInstance = sdkInstance)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag onUserIdentified() : " }
        }
    }
}
