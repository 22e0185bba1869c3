package co.belrabex.hypersnapsdk.model;

import org.json.JSONObject;

/**
 * The liveness API's answer. A body with an "errorCode" (18: the image can't be checked) and
 * "error" carries the liveness error the flow ends with; getErrorCode is 0 otherwise.
 */
public class LivenessResponse extends BaseResponse {
    private final int errorCode;
    private final String livenessError;

    public LivenessResponse(Integer httpStatusCode, String statusMessage, JSONObject response, JSONObject headers) {
        super(httpStatusCode, statusMessage, response, headers);
        int code = 0;
        String error = null;
        if (response != null) {
            code = response.optInt("errorCode", 0);
            error = response.has("error") ? response.optString("error") : null;
        }
        this.errorCode = code;
        this.livenessError = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLivenessError() {
        return livenessError;
    }
}
