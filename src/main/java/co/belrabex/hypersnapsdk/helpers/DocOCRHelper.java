package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;

import co.belrabex.hypersnapsdk.data.DataRepository;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reads a document picture through the backend's OCR: sends it with the document's fields (its
 * side and the config's OCR params) and tells whether the document was read.
 */
public class DocOCRHelper {
    private static final String TAG = "DocOCRHelper";

    /**
     * The OCR's outcome. [isSuccess]: the answer is a 2xx; [message]: the answer's own error text,
     * else its HTTP status; [result] / [headers]: the answer's JSON and headers (null without
     * an answer); [error]: set only when no usable answer came.
     */
    public interface DocOCRListener {
        void onResult(boolean isSuccess, String message, String imageUri, JSONObject result, JSONObject headers, HVError error);
    }

    private final Context context;
    private final HVDocConfig docConfig;

    public DocOCRHelper(Context context, HVDocConfig docConfig) {
        this.context = context;
        this.docConfig = docConfig;
    }

    public void makeOCRCall(String imageUri, DocOCRListener listener) {
        HashMap<String, String> params = new HashMap<>(docConfig.getOcrParams());
        if (docConfig.getDocumentSide() != null) params.put("documentSide", docConfig.getDocumentSide());
        DataRepository.getInstance().makeOCRCall(context, docConfig.ocrEndpoint, imageUri, params,
                (error, response) -> onAnswer(imageUri, error, response, listener));
    }

    private static void onAnswer(String imageUri, HVError error, HVResponse response, DocOCRListener listener) {
        HVLogUtils.d(TAG, "onAnswer() error = [" + error + "], response = [" + response + "]");
        if (response == null) {
            listener.onResult(false, error == null ? null : error.getErrorMessage(), imageUri, null, null, error);
            return;
        }
        int code = response.getStatusCode() == null ? 0 : response.getStatusCode();
        boolean isSuccess = error == null && code >= 200 && code < 300;
        String message = response.getApiResult().optString("error", "HTTP " + code);
        listener.onResult(isSuccess, message, imageUri, response.getApiResult(), response.getApiHeaders(), error);
    }
}
