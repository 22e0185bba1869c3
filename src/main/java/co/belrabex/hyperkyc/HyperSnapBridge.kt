package co.belrabex.hyperkyc

import android.content.Context
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil

/** How the workflow SDK sets up and styles through the capture SDK. */
object HyperSnapBridge {
    val uiConfigUtil: HyperSnapUIConfigUtil
        get() = HyperSnapUIConfigUtil.getInstance()

    fun initHyperSnapSDK(context: Context, config: HyperKycConfig, useLocation: Boolean) {
        log("initHyperSnapSDK() called with: appId = ${config.appId}, useLocation = $useLocation")
        HyperSnapSDK.init(config.appId, config.appKey, config.accessToken, useLocation)
    }
}
