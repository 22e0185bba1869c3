package co.belrabex.hypersnapsdk.helpers;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what the liveness API decided about a selfie, and ties a capture's repeated calls to its
 * transaction. The decision is the answer's result.summary: "action" is "pass", "manualReview",
 * "fail" or "retake", and a retake comes with the "retakeMessage" to show.
 */
public class FaceRetryHelper {
    private static final String TAG = "FaceRetryHelper";
    private static FaceRetryHelper instance;

    /** What the answer means for the capture. */
    public static class RetakeResult {
        private final boolean shouldRetake;
        private final String retakeMessage;
        private final String livenessResult;
        private final HVError error;

        RetakeResult(boolean shouldRetake, String retakeMessage, String livenessResult, HVError error) {
            this.shouldRetake = shouldRetake;
            this.retakeMessage = retakeMessage;
            this.livenessResult = livenessResult;
            this.error = error;
        }

        public boolean isShouldRetake() {
            return shouldRetake;
        }

        public String getRetakeMessage() {
            return retakeMessage;
        }

        public String getLivenessResult() {
            return livenessResult;
        }

        public HVError getError() {
            return error;
        }
    }

    public static synchronized FaceRetryHelper get() {
        if (instance == null) instance = new FaceRetryHelper();
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The stored transaction goes with every liveness call, so the backend counts the retakes under it. */
    public void setRetryLivenessParamsAndHeaders(HVFaceConfig config) {
        try {
            JSONObject headers = config.getHeaders() == null ? new JSONObject() : config.getHeaders();
            headers.put("transactionId", SPHelper.getTransactionID());
            config.setLivenessAPIHeaders(headers);
        } catch (JSONException e) {
            HVLogUtils.e(TAG, "setRetryLivenessParamsAndHeaders() " + e, e);
        }
    }

    /**
     * A "retake" asks for another selfie; "fail" ends the capture with error 18 and the answer's
     * message; "pass" and "manualReview" end it as is. An answer without a decision is passed on
     * as it is, with no liveness result.
     */
    public void checkForRetakeMessage(JSONObject response, HVFaceConfig config, HVGenericCallback<RetakeResult> callback) {
        JSONObject result = response == null ? null : response.optJSONObject("result");
        JSONObject summary = result == null ? null : result.optJSONObject("summary");
        String action = summary == null ? null : summary.optString("action", null);
        String message = summary == null ? null : summary.optString("retakeMessage", null);
        if ("retake".equals(action)) {
            callback.accept(new RetakeResult(true, message, "fail", null));
        } else if ("fail".equals(action)) {
            callback.accept(new RetakeResult(false, message, "fail", new HVError(18, message == null ? "Face is not live" : message)));
        } else {
            callback.accept(new RetakeResult(false, null, action, null));
        }
    }
}
