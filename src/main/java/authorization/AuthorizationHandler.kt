/*
 * Keeps one cached authorization token and three ValueHolder flags that AuthorizationCallback and
 * AuthorizationRunnable read and write directly. getToken leads to authorizeDevice, which calls
 * the repository's authenticate with a success callback and a failure lambda. On failure, a retry
 * is scheduled after 60 seconds. That retry comes back as an AuthorizationRunnable of type 0,
 * which submits a type 1 task that calls getToken again. validateDevice submits a type 2 task that
 * verifies the cached token and re-authorizes if verification fails. initialiseListeners must run
 * first, or onAppBackground is never called to clear the flags and stop pending retries.
 */
package authorization

import android.content.Context
import app.core3.NetworkFlags
import app.moengage.ValueHolder
import app.sdk.components.SdkComponents
import app.sdk.executors.ExecutorProvider
import app.sdk.lifecycle.ListenerRegistrar
import app.sdk.listeners.AppStateListener
import app.sdk.model.SdkInstance
import app.sdk.tasks.Task
import camerax.pigeon.ValueSetterRunnable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * DeviceAuthorizationHandler with all the logic for device authorization
 *
 * @param context Android Context
 * @param sdkInstance SDKInstance
 *
 */
class AuthorizationHandler(
    val context: Context,
    val sdkInstance: SdkInstance
) : AppStateListener {

    private val tag = "Core_AuthorizationHandler"

    /**
     * Created on the first failed authorization as a one-thread pool, and created again if an
     * earlier one was shut down by onAppBackground or resetAuthorizationState.
     */
    var scheduler: ScheduledExecutorService? = null

    /**
     * getToken compares this against its argument to decide whether to re-authorize;
     * resetAuthorizationState sets it to null.
     */
    var token: String? = null

    /**
     * Counts scheduled retries; the failure lambda stops scheduling once it reaches 5.
     */
    val retryCount: ValueHolder<Int> = ValueHolder(0)

    val validationRequired: ValueHolder<Boolean> = ValueHolder(false)

    /**
     * Becomes true whenever authenticate returns without throwing, even if the failure lambda ran.
     */
    val tokenFetched: ValueHolder<Boolean> = ValueHolder(false)

    /**
     * The AppStateListener override called when the app goes to the background
     *
     * @param context The context of the app
     */
    override fun onAppBackground(context: Context) {
        try {
            // These three resets are posted to the executor, so they may finish after this method
            // returns, while shutdownNow below takes effect at once and drops any pending
            // 60-second retry.
            ExecutorProvider.getExecutor().execute(ValueSetterRunnable(4, tokenFetched, false))
            ExecutorProvider.getExecutor().execute(ValueSetterRunnable(4, validationRequired, false))
            ExecutorProvider.getExecutor().execute(ValueSetterRunnable(4, retryCount, 0))
            // For a null scheduler, isShutdown == false is false, so nothing is shut down.
            if (scheduler?.isShutdown == false) {
                scheduler?.shutdownNow()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onAppBackground() : "
            }
        }
    }

    /**
     * Authorizes the device with the backend server.
     * On failure, a new attempt is scheduled while retries remain.
     */
    fun authorizeDevice(): String? {
        try {
            sdkInstance.logger.log(4) {
                "$tag authorizeDevice() : Will try to authorize device "
            }
            // The result of authenticate is returned as is; success and failure are reported only
            // through the callback and the lambda.
            val result = SdkComponents.getSyncRepository(context, sdkInstance).authenticate(
                AuthorizationCallback(this)
            ) {
                sdkInstance.logger.log(4) {
                    "$tag authorizeDevice(): Failed "
                }
                try {
                    // A retry is scheduled only while the count is 0 to 4. On the first failure
                    // the count goes from 0 to 1. On the fifth it goes from 4 to 5. On a sixth
                    // failure the else branch just logs.
                    if (NetworkFlags.isEnabled && retryCount.value < 5) {
                        sdkInstance.logger.log(4) {
                            "$tag trySchedulingDeviceAuthorization(): Scheduling Token Fetch "
                        }
                        val currentScheduler = scheduler
                        // The scheduler is replaced after a shutdown because a shut-down executor
                        // rejects new schedule calls.
                        if (currentScheduler == null || currentScheduler.isShutdown) {
                            scheduler = Executors.newScheduledThreadPool(1)
                        }
                        // Type 0 only submits a type 1 task, and that task passes the current
                        // token to getToken. Unless another thread has changed the token
                        // meanwhile, the equality check there passes and authorization is
                        // attempted again.
                        scheduler?.schedule(AuthorizationRunnable(this, 0), 60L, TimeUnit.SECONDS)
                        retryCount.updateValue(retryCount.value + 1)
                    } else {
                        sdkInstance.logger.log(4) {
                            "$tag trySchedulingDeviceAuthorization(): scheduling not required  "
                        }
                        sdkInstance.logger.log {
                            "$tag trySchedulingDeviceAuthorization(): Retry Count: ${retryCount.value}"
                        }
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) {
                        "$tag trySchedulingDeviceAuthorization(): "
                    }
                }
            }
            tokenFetched.updateValue(true)
            return result
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag authorizeDevice() : "
            }
        }
        // Reached only when an exception escaped the try block above.
        return null
    }

    /**
     * Authorizes the device again if the given token is the cached one,
     * otherwise returns the cached token.
     */
    fun getToken(token: String?): String? {
        if (!sdkInstance.configuration.remoteConfig.featureStatus.isAuthorizationEnabled) {
            sdkInstance.logger.log(2) {
                "$tag authorizeDeviceIfRequired(): Authorization is not enabled"
            }
            return null
        }
        sdkInstance.logger.log(4) {
            "$tag authorizeDeviceIfRequired(): Will try to authorize device "
        }

        // This lock is the same monitor the type 2 AuthorizationRunnable takes, so validation and
        // re-authorization never run at the same time.
        synchronized(this) {
            // The argument is the token the caller holds. If the cached token differs, another
            // thread has already refreshed it, so that token is returned without a network call.
            // For example, passing "A" while "B" is cached returns "B". Passing null while nothing
            // is cached also counts as equal and triggers authorization.
            if (token != this.token) {
                sdkInstance.logger.log(4) {
                    "$tag authorizeDeviceIfRequired(): device authorization not required "
                }
                return this.token
            }
            // Cleared before authorizing; the success callback sets it again if NetworkFlags is
            // enabled.
            validationRequired.updateValue(false)
            return authorizeDevice()
        }
    }

    /**
     * Registers this handler as an app state listener.
     */
    fun initialiseListeners() {
        if (!sdkInstance.configuration.remoteConfig.featureStatus.isAuthorizationEnabled) {
            sdkInstance.logger.log(2) {
                "$tag initialiseListeners(): Authorization is not enabled"
            }
            return
        }
        // Without this registration, onAppBackground never runs for this handler.
        ListenerRegistrar.register(this)
    }

    /**
     * Resets the state of authorization.
     * Clears the cached token and state and shuts down the scheduler
     */
    fun resetAuthorizationState() {
        try {
            if (!sdkInstance.configuration.remoteConfig.featureStatus.isAuthorizationEnabled) {
                sdkInstance.logger.log {
                    "$tag resetAuthorizationState(): Authorization is not enabled"
                }
                return
            }
            sdkInstance.logger.log {
                "$tag resetAuthorizationState(): Removing the cached token"
            }
            // Every piece of state is cleared together, so the next getToken(null) call authorizes
            // from scratch and any new failure starts its retries at 0.
            token = null
            tokenFetched.updateValue(false)
            validationRequired.updateValue(false)
            retryCount.updateValue(0)
            if (scheduler?.isShutdown == false) {
                scheduler?.shutdownNow()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag resetAuthorizationState(): "
            }
        }
    }

    /**
     * Submits a task that validates the cached token with the server.
     * If the validation fails, a new authorization attempt will be made.
     */
    fun validateDevice() {
        try {
            if (!sdkInstance.configuration.remoteConfig.featureStatus.isAuthorizationEnabled) {
                sdkInstance.logger.log(2) {
                    "$tag validateDevice(): Authorization is not enabled"
                }
                return
            }
            // The task carries a type 2 AuthorizationRunnable, which goes to the validation branch
            // of its when.
            sdkInstance.taskManager.submit(
                Task("VALIDATE_AUTHORIZATION_TOKEN", true, AuthorizationRunnable(this, 2))
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag validateDevice(): "
            }
        }
    }
}
