package co.belrabex.hyperkyc

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.activities.HVQRScannerActivityInternal
import co.belrabex.hypersnapsdk.model.HVJSONObject
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/** How the workflow SDK sets up and styles through the capture SDK. */
object HyperSnapBridge {
    val uiConfigUtil: HyperSnapUIConfigUtil
        get() = HyperSnapUIConfigUtil.getInstance()

    fun initHyperSnapSDK(context: Context, config: HyperKycConfig, useLocation: Boolean) {
        log("initHyperSnapSDK() called with: appId = ${config.appId}, useLocation = $useLocation")
        HyperSnapSDK.init(config.appId, config.appKey, config.accessToken, useLocation)
    }

    /**
     * Scans a QR/barcode with the capture SDK's scanner over [activity]: resumes with the scan's
     * JSON ("qr", "status", and an ID QR's fields) or throws [HVException] with the scanner's error.
     */
    suspend fun startBarcodeFlow(activity: AppCompatActivity, capture: WorkflowUIState.BarcodeCapture): JSONObject {
        log("startBarcodeFlow() called with: capture = $capture")
        val textConfig = capture.textConfigs?.let { configs ->
            HVJSONObject().apply { configs.forEach { (key, value) -> put(key, value) } }
        }
        return suspendCancellableCoroutine { continuation ->
            HVQRScannerActivityInternal.start(activity, textConfig, BarcodeCaptureCallback(activity, continuation))
        }
    }
}
