package co.belrabex.hyperkyc

import android.content.Context
import app.facedetect.FaceDetector
import belvera.BelveRa
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.HVAnalyticsTracker
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.activities.HVFaceActivity
import co.belrabex.hypersnapsdk.activities.HVQRScannerActivityInternal
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import co.belrabex.hypersnapsdk.helpers.SPHelper
import co.belrabex.hypersnapsdk.model.HVJSONObject
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import co.belrabex.hypersnapsdk.objects.HVResponse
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
        // The capture screens' analytics events are posted to the backend, as the workflow's are.
        SDKInternalConfig.getInstance().setAnalyticsTrackerService(HVAnalyticsTracker.getInstance(context.applicationContext, config.appId))
        SDKInternalConfig.getInstance().setShouldLogAnalyticsForThisUser(true)
        // The errors the capture SDK catches go to the crash reporter, and its selfies to the face detector.
        SDKInternalConfig.getInstance().setErrorMonitoringService(BelveRa.instance())
        FaceDetector.loadDetector(context.applicationContext)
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

    /**
     * Takes a selfie with the capture SDK's face screens over [activity] and has it checked for
     * liveness at the module's url: resumes with the capture's response, or throws [HVException]
     * with the error (and the response, when the check answered).
     */
    suspend fun startFaceFlow(activity: AppCompatActivity, capture: WorkflowUIState.FaceCapture, transactionId: String?): HVResponse {
        log("startFaceFlow() called with: capture = $capture")
        SPHelper.init(activity)
        SPHelper.setTransactionID(transactionId)
        val config = HVFaceConfig().apply {
            livenessEndpoint = capture.url
            suffixModuleId = capture.tag
            isShouldShowInstructionPage = capture.showInstruction
            isShouldShowConsentPage = capture.showConsent
            setLivenessAPIHeaders(JSONObject(capture.headers))
        }
        return suspendCancellableCoroutine { continuation ->
            HVFaceActivity.start(activity, config,
                FaceCaptureResultHandler(activity, false, capture.allowedStatusCodes, transactionId, continuation))
        }
    }

    /** A response counts as a success when the API's HTTP status is one of [allowedStatusCodes]. */
    fun isSuccess(response: HVResponse?, allowedStatusCodes: List<Int>): Boolean =
        response?.statusCode?.let { it in allowedStatusCodes } == true
}
