/*
 * Receives the token from a successful authenticate call, caches it on the handler and, when
 * NetworkFlags is enabled, marks validation required and zeroes the retry count.
 */
package authorization

import app.core3.NetworkFlags

class AuthorizationCallback(
    val handler: AuthorizationHandler
) : (String) -> Unit {

    private val tag = "Core_AuthorizationHandler"

    override fun invoke(token: String) {
        handler.sdkInstance.logger.log(4) {
            "$tag authorizeDevice(): Success "
        }
        handler.token = token
        if (NetworkFlags.isEnabled) {
            handler.validationRequired.updateValue(true)
            handler.retryCount.updateValue(0)
        }
    }

}
