package co.belrabex.hyperkyc

import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.activities.HVDocsActivity
import co.belrabex.hypersnapsdk.helpers.SPHelper
import co.belrabex.hypersnapsdk.objects.HVDocConfig
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.suspendCancellableCoroutine

/** The OCR answers a document module takes as read. */
private val DOC_ALLOWED_STATUS_CODES = listOf(200)

/**
 * Points the capture SDK back at the workflow's transaction (the document's OCR call carries it)
 * and runs the capture SDK's document capture over [activity]: resumes with the OCR's response, or
 * throws [HVException] with the capture's error, or with an answer outside the allowed status codes.
 */
suspend fun revertDocumentTransactionIdAndTriggerHVSDK(
    activity: AppCompatActivity,
    transactionId: String,
    capture: WorkflowUIState.DocCapture
): HVResponse {
    activity.log("revertDocumentTransactionIdAndTriggerHVSDK() called with: transactionId = $transactionId, capture = $capture")
    SPHelper.init(activity)
    SPHelper.setTransactionID(transactionId)
    val docConfig = HVDocConfig().apply {
        documentSide = capture.side
        suffixModuleId = capture.tag
        ocrEndpoint = capture.ocrUrl
        ocrParams = HashMap(capture.ocrParams)
        isShouldAllowGallery = capture.allowUpload
        pageCount = capture.pages
    }
    return suspendCancellableCoroutine { continuation ->
        HVDocsActivity.start(
            activity,
            docConfig,
            DocCaptureResultHandler(activity, false, DOC_ALLOWED_STATUS_CODES, "docCapture ${capture.tag}", continuation)
        )
    }
}
