package co.belrabex.hyperkyc.ui

import S3.LogLevel
import co.belrabex.hyperkyc.HyperSnapBridge
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.NfcInstructionFragment
import co.belrabex.hyperkyc.StartBarcodeFlowCoroutine
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.ExternalConfigs
import co.belrabex.hypersnapsdk.objects.SentryConfig
import kotlinx.coroutines.coroutineScope

class HKMainActivity : HyperKycBaseActivity() {


    private suspend fun initHyperSnap() {
        logv("initHyperSnap() called ", LogLevel.DEBUG)
        if (HyperSnapSDK.isInitialised()) {
            // SDK already running: refresh its metadata and credentials from the HyperKYC config
            val hyperKycConfig = getHyperKycConfig()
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
            HyperSnapBridge.initHyperSnapSDK(
                applicationContext,
                getHyperKycConfig(),
                getHyperKycConfig().useLocation
            )?.let {
                // A non-null result from initSdk is an init error, which cancels the pipeline with
                // code 106 and the error's message. A null result means the SDK started and
                // nothing more happens here.
                cancelPipeline("error", null, 106, it.errorMessage)
            }
        }
    }
}
