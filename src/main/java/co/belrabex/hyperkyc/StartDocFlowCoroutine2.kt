/*
 * Handles one document capture step for the web page and reports the result through
 * sendDocumentResponse. The document data comes either from a result saved by the low-memory state
 * handler or from a fresh HV SDK capture. Both become DocData, whose fields and Base64 image are
 * sent. On failure an error response is built instead, still using whatever response an
 * HVException carries.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.DocumentNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hypersnapsdk.objects.HVResponse
import android.util.Base64
import java.io.File
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

internal suspend fun HKWebCoreActivity.startDocFlow(
    docCapture: WorkflowUIState.DocCapture
) = coroutineScope {
    logD("startDocFlow() called")
    runCatching {
        // Replays a saved result instead of capturing again; the retrieved value is wrapped in an
        // HVResponse with its other arguments null, so DocData is built the same way as for a live
        // capture.
        val docData: HyperKycData.DocData = if (mainVM.lowMemoryStateHandler.active) {
            // read the saved doc result back from the state handler
            mainVM.lowMemoryStateHandler.apply {
                // Cleared first, so the next call starts a fresh capture instead of replaying the
                // same saved result.
                active = false
            }.let { handler -> RetrieveStateCoroutine(handler, docCapture.tag)(this) }
                .let { HyperKycData.DocData.from(mainVM.gson, docCapture.side, HVResponse(it, null, null, null)) }

        } else {
            // Anything this throws is handled in onFailure below, which reports it to the page as
            // an error response.
            revertDocumentTransactionIdAndTriggerHVSDK(
                this@startDocFlow,
                hyperKycConfig.transactionId,
                docCapture
            )
                .let { hvResponse ->
                    HyperKycData.DocData.from(mainVM.gson, docCapture.side, hvResponse)
                }
        }


        // An unreadable image file gives a null image rather than failing the step; headers are
        // re-serialised as a JSON object string.
        sendDocumentResponse(
            DocumentNativeResponse(
                responseBody = docData.responseBodyRaw,
                image = docData.docImagePath?.encodeFile(),
                headers = docData.responseHeaders()?.let { JSONObject(it).toString() },
                latitude = docData.latitude(),
                longitude = docData.longitude(),
                timestamp = docData.submittedTimestamp(),
                noOfRetries = docData.attemptsCount
            )
        )
    }.onFailure { t: Throwable ->
        logE("startDocFlow() onFailure called with: t = [$t]")
        var error: String? = null
        // sent when the failure carries no HV error code
        var nativeErrorCode: Int = 104
        var healthLicenseValid = false
        var docData: HyperKycData.DocData? = null
        if (t is HVException) {
            t.response?.let { hvResponse ->
                docData = HyperKycData.DocData.from(mainVM.gson, docCapture.side, hvResponse)
                // The response body's message wins; otherwise the error's message, else a generic
                // "HV error <code>".
                error = docData?.errorMessage(t.error?.errorMessage
                    ?: "HV error ${t.error?.errorCode}")
            }

            // Code 3 only sets the license flag: errorCode stays 104 and a message comes only from
            // an attached response. For example, no response gives error null, errorCode 104 and
            // healthLicenseValid true.
            if (t.error?.errorCode == 3) {
                healthLicenseValid = true
            } else {
                // Prefers the message built from the response, otherwise the HV error's own
                // message.
                error = error ?: t.error?.errorMessage
                t.error?.let { hvError ->
                    nativeErrorCode = HyperKycError.mapIfRequired(hvError.errorCode)
                }
            }
        }


        // Without an attached HV response every docData field is null, so the page gets just
        // error, errorCode and healthLicenseValid.
        sendDocumentResponse(
            DocumentNativeResponse(
                responseBody = docData?.responseBodyRaw,
                error = error,
                errorCode = nativeErrorCode,
                healthLicenseValid = healthLicenseValid,
                image = docData?.docImagePath?.encodeFile(),
                headers = docData?.responseHeaders()?.let { JSONObject(it).toString() },
                latitude = docData?.latitude(),
                longitude = docData?.longitude(),
                timestamp = docData?.submittedTimestamp(),
                noOfRetries = docData?.attemptsCount
            )
        )
    }
}

/** The file's bytes as Base64 text, for the page; null when it can't be read. */
private fun String.encodeFile(): String? =
    runCatching { Base64.encodeToString(File(this).readBytes(), Base64.NO_WRAP) }.getOrNull()
