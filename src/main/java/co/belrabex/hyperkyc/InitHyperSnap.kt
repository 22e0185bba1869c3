package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.ExternalConfigs
import co.belrabex.hypersnapsdk.objects.SentryConfig

/**
 * Sets the capture SDK up for a workflow screen (the native one and the web-core one): its metadata
 * and the credentials of the screen's HyperKYC config.
 */
internal suspend fun HyperKycBaseActivity.initHyperSnap() {
    logD("initHyperSnap() called ")
    if (HyperSnapSDK.isInitialised()) {
        // SDK already running: refresh its metadata and credentials from the HyperKYC config
        val hyperKycConfig = this.hyperKycConfig
        val hyperSnapSDKConfig = HyperSnapSDK.getInstance().hyperSnapSDKConfig
        val externalConfigsBuilder = ExternalConfigs.builder()
        val metadataMap = hashMapOf(
            "hv_hk_sdk_version" to "2.7.2",
            "release" to "2.7.2"
        ).apply {
            // Added after the defaults, so a config entry with the key "hv_hk_sdk_version" or
            // "release" replaces the built-in "2.7.2" value.
            putAll(hyperKycConfig.metadataMap)
        }
        hyperSnapSDKConfig.setExternalConfigs(
            externalConfigsBuilder.metadataMap(metadataMap)
                .sentryConfig(SentryConfig.builder().build())
                .build()
        )
        // appId is set in both branches; the flag only chooses whether appKey or accessToken
        // goes with it.
        if (hyperKycConfig.isAppIdAppKeyInit) {
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.setAppId(hyperKycConfig.appId)
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.setAppKey(hyperKycConfig.appKey)
        } else {
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.setAppId(hyperKycConfig.appId)
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.setAccessToken(hyperKycConfig.accessToken)
        }
    } else {
        // The capture SDK's setup can't fail, so there is no init error to end the workflow with.
        HyperSnapBridge.initHyperSnapSDK(
            applicationContext,
            hyperKycConfig,
            hyperKycConfig.useLocation
        )
    }
}
