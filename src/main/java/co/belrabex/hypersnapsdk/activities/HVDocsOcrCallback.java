/*
 * Acts as both the OCR listener and the API completion callback for one document upload. Either
 * result is forwarded to HVDocsActivity together with the session id and file name fixed at
 * construction.
 */
package co.belrabex.hypersnapsdk.activities;

import co.belrabex.hypersnapsdk.helpers.DocOCRHelper;
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import org.json.JSONObject;

public final class HVDocsOcrCallback implements DocOCRHelper.DocOCRListener, APICompletionCallback {

    public final HVDocsActivity activity;
    /**
     * Final, so a result that arrives late still carries the identifiers of the upload that
     * created this callback.
     */
    public final String sessionId;
    public final String fileName;

    public HVDocsOcrCallback(HVDocsActivity activity, String sessionId, String fileName) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.fileName = fileName;
    }

    @Override
    public void onResult(HVError hvError, HVResponse hvResponse) {
        HVDocsActivity.onUploadResult(this.activity, this.sessionId, this.fileName, hvError, hvResponse);
    }

    @Override
    public void onResult(boolean isSuccess, String message, String imageUri, JSONObject result, JSONObject headers, HVError hvError) {
        HVDocsActivity.onOcrResult(this.activity, this.sessionId, this.fileName, isSuccess, message, imageUri, result, headers, hvError);
    }
}
