package app.integration

import android.content.Context
import app.sorting.EventProperties
import components.SdkComponents
import model.SdkInstance
import model.TokenType

internal fun registerPushToken(context: Context, sdkInstance: SdkInstance, tokenType: TokenType) {
    SdkComponents.getComponents(sdkInstance).tokenHandler.let { fcmToken ->
        fcmToken.sdkInstance.logger.log {
            "Core_AndroidSdkIntegrationHelper registerPushToken() : isInitialised: ${fcmToken.isInitialised}"
        }
        // Before the handler is initialised, only a request flag for the given token type is set.
        // The actual request is made only on the initialised path.
        if (!fcmToken.isInitialised) {
            fcmToken.sdkInstance.logger.log {
                "Core_AndroidSdkIntegrationHelper : Requesting push token"
            }
            when (tokenType) {
                TokenType.FCM -> {
                    fcmToken.isFcmTokenRequested = true
                }
                TokenType.OEM_TOKEN -> {
                    fcmToken.isOemTokenRequested = true
                }
            }
        } else {
            // Once initialised, the token is requested directly, whatever the token type.
            fcmToken.requestToken(context)
        }
    }
}

internal fun trackEvent(
    context: Context,
    sdkInstance: SdkInstance,
    eventName: String,
    properties: EventProperties,
) {
    SdkComponents.getComponents(sdkInstance).dataTrackingHandler.trackEvent(
        context = context,
        action = eventName,
        properties = properties,
    )
}
