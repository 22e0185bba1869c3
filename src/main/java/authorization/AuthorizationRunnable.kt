/*
 * Runs one of three authorization steps chosen by type. Type 0 is fired by the handler's scheduler
 * and only queues a type 1 task on the task manager. Type 1 calls the handler's getToken with the
 * current token. Every other type, including the 2 that validateDevice uses, verifies the cached
 * token while holding the handler's monitor. If verification fails, it calls authorizeDevice
 * directly.
 */
package authorization

import app.core3.NetworkFlags
import app.moengage.PermissionUtils
import app.sdk.components.SdkComponents
import app.sdk.exceptions.SdkDisabledException
import app.sdk.tasks.Task

class AuthorizationRunnable(
    private val handler: AuthorizationHandler,
    private val type: Int
) : Runnable {

    private val tag = "Core_AuthorizationHandler"

    override fun run() {
        when (type) {
            0 -> {
                handler.sdkInstance.taskManager.submit(
                    Task("DEVICE_NETWORK_AUTHORIZATION", true, AuthorizationRunnable(handler, 1))
                )
            }

            1 -> {
                handler.getToken(token = handler.token)
            }

            else -> {
                handler.sdkInstance.logger.log(4) {
                    "$tag validateDevice(): Will try to validate device "
                }
                // Holds the handler's monitor so that getToken cannot re-authorize while the token
                // is being checked.
                synchronized(handler) {
                    handler.validationRequired.updateValue(false)
                    val repository =
                        SdkComponents.getSyncRepository(handler.context, handler.sdkInstance)

                    val token = handler.token
                    var isVerificationSuccess = false
                    // A missing or blank token is treated as a failed validation.
                    if (!token.isNullOrBlank()) {
                        // The exception is not caught here, so it leaves run. When the account or
                        // SDK is disabled, there is no verification and no re-authorization.
                        if (!repository.localRepository.registerDevice().isEnabled ||
                            !PermissionUtils.isSdkEnabled(repository.sdkInstance)
                        ) {
                            throw SdkDisabledException("Account/SDK disabled.")
                        }
                        isVerificationSuccess = repository.verifyToken(token)
                    }
                    if (isVerificationSuccess) {
                        handler.sdkInstance.logger.log(4) {
                            "$tag validateDevice(): Device Validated "
                        }
                        // Verification succeeded, so this writes back the token that was just
                        // checked.
                        handler.token = token
                        if (NetworkFlags.isEnabled) {
                            handler.validationRequired.updateValue(true)
                            handler.retryCount.updateValue(0)
                        }
                    } else {
                        handler.sdkInstance.logger.log(4) {
                            "$tag validateDevice(): Device Validation Failed "
                        }
                        // This calls authorizeDevice directly, skipping getToken's feature check
                        // and stale-token check. A failure here can still schedule retries.
                        handler.authorizeDevice()
                    }
                }
            }
        }
    }

}
