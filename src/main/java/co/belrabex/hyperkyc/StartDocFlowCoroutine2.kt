package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.models.DocumentNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.coroutineScope

private suspend fun HKWebCoreActivity.startDocFlow(
    docCapture: WorkflowUIState.DocCapture
) = coroutineScope {
    logDebug("startDocFlow() called")
    // Failures thrown while sending the success response also land in onFailure, which then sends
    // a second, error response.
    runCatching {
        val docData: HyperKycData.DocData = if (components().stateHandler().isActive) {
            // read the saved doc result back from the state handler
            components().stateHandler().apply {
                // Cleared before reading so a saved result is used only once; the next call
                // processes the document again.
                isActive = false
            }.retrieveState(
                moduleId = docCapture.tag
            )

        } else {
            processDocument(
                llId = session().transactionId,
                docCapture = docCapture
            )
                .let { hvResponse ->
                    HyperKycData.DocData.from(components().gson, docCapture.side, hvResponse)
                }
        }


        sendDocumentResponse(
            DocumentNativeResponse(
                responseBody = docData.responseBodyRaw,
                image = docData.docImagePath?.encodeFile(),
                headers = docData.responseHeaders()?.format(),
                latitude = docData.latitude(),
                longitude = docData.longitude(),
                timestamp = docData.submittedTimestamp(),
                noOfRetries = docData.attemptsCount,
                barcodeData = docData.barcodeData()
            )
        )
    }.onFailure { t: Throwable ->
        logError("startDocFlow() onFailure called with: t = [$t]")
        var error: String? = null
        // sent when the failure carries no HV error code
        var nativeErrorCode: Int = 104
        var healthLicenseValid = false
        // Stays null for non-HVException failures or when no response is attached, so the error
        // response then carries no body, image or location.
        var docData: HyperKycData.DocData? = null
        if (t is HVException) {
            t.response?.let { hvResponse ->
                docData = HyperKycData.DocData.from(components().gson, docCapture.side, hvResponse)
                // The response body's message wins; otherwise the error message after
                // ifAllowedToShare, else a generic "HV error <code>".
                error = docData?.responseBody?.errorMessage() ?: (t.error?.errorMessage
                    .ifAllowedToShare()
                    ?: "HV error ${t.error?.errorCode}")
            }

            // Error code 3 only sets healthLicenseValid; errorCode stays 104 and error keeps
            // whatever the response supplied, possibly null.
            if (t.error?.errorCode == 3) {
                healthLicenseValid = true
            } else {
                // Keeps a message already taken from the response.
                error = error ?: t.error?.errorMessage
                t.error?.let { hvError ->
                    nativeErrorCode = HyperKycError.mapIfRequired(hvError.errorCode)
                }
            }
        }


        sendDocumentResponse(
            DocumentNativeResponse(
                responseBody = docData?.responseBodyRaw,
                error = error,
                errorCode = nativeErrorCode,
                healthLicenseValid = healthLicenseValid,
                image = docData?.docImagePath?.encodeFile(),
                headers = docData?.responseHeaders()?.format(),
                latitude = docData?.latitude(),
                longitude = docData?.longitude(),
                timestamp = docData?.submittedTimestamp(),
                noOfRetries = docData?.attemptsCount
            )
        )
    }
}
