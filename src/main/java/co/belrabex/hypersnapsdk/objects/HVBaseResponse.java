/*
 * The constructor fixes four values that describe the call: API result, headers, sent image URI
 * and liveness verdict. Everything else is filled in afterwards through setters (full and
 * watermarked images, gesture URLs, video, location, timestamp, retake message, attempts and
 * status) and stays null or zero until then. getAction keeps no field of its own and reads into
 * the stored result JSON each time it is called.
 */
package co.belrabex.hypersnapsdk.objects;

import java.util.HashMap;

import org.json.JSONObject;

/** What one capture attempt's API call gave back: its result and headers, and the image it sent. */
public class HVBaseResponse {
    /**
     * The constructor stores these JSON references as given, so a later change to either object
     * shows through the getters.
     */
    private final JSONObject apiResult;
    private final JSONObject apiHeaders;
    private final String imageURI;
    private final String livenessResult;
    private String fullImageURI;
    private String waterMarkFullImageUri;
    private String waterMarkCroppedImageUri;
    private HashMap<String, String> gestureLivenessImageUrls;
    private String videoUri;
    private String backendVideoUrl;
    /**
     * Boxed, so null means no location was set; the setters take a primitive double, so once set
     * these can't return to null.
     */
    private Double latitude;
    private Double longitude;
    private Long submittedTimestamp;
    private String retakeMessage;
    /**
     * Stays 0 until setAttemptsCount is called.
     */
    private int attemptsCount;
    private String statusMessage;
    /**
     * Null until setStatusCode runs, for example when no call was answered.
     */
    private Integer statusCode;

    public HVBaseResponse(JSONObject apiResult, JSONObject apiHeaders, String imageURI, String livenessResult) {
        this.apiResult = apiResult;
        this.apiHeaders = apiHeaders;
        this.imageURI = imageURI;
        this.livenessResult = livenessResult;
    }

    public JSONObject getApiResult() {
        return apiResult;
    }

    /** What the answer says to do next (its result's summary action: "pass", "retake", ...), when it says. */
    public String getAction() {
        // Each level may be missing. With apiResult {"result":{"summary":{"action":"retake"}}}
        // this returns "retake"; if result or summary is absent or is not an object, the chain
        // yields null.
        JSONObject result = apiResult == null ? null : apiResult.optJSONObject("result");
        JSONObject summary = result == null ? null : result.optJSONObject("summary");
        // The null fallback makes a missing action return null rather than an empty string.
        return summary == null ? null : summary.optString("action", null);
    }

    public JSONObject getApiHeaders() {
        return apiHeaders;
    }

    /** The image the call sent (a selfie's face crop). */
    public String getImageURI() {
        return imageURI;
    }

    /** The liveness check's verdict ("pass", "fail", "manualReview"), when the call made one. */
    public String getLivenessResult() {
        return livenessResult;
    }

    public String getFullImageURI() {
        return fullImageURI;
    }

    public void setFullImageURI(String fullImageURI) {
        this.fullImageURI = fullImageURI;
    }

    public void setWaterMarkFullImageUri(String waterMarkFullImageUri) {
        this.waterMarkFullImageUri = waterMarkFullImageUri;
    }

    public void setWaterMarkCroppedImageUri(String waterMarkCroppedImageUri) {
        this.waterMarkCroppedImageUri = waterMarkCroppedImageUri;
    }

    public void setGestureLivenessImageUrls(HashMap<String, String> gestureLivenessImageUrls) {
        this.gestureLivenessImageUrls = gestureLivenessImageUrls;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getBackendVideoUrl() {
        return backendVideoUrl;
    }

    public void setBackendVideoUrl(String backendVideoUrl) {
        this.backendVideoUrl = backendVideoUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Long getSubmittedTimestamp() {
        return submittedTimestamp;
    }

    public void setSubmittedTimestamp(Long submittedTimestamp) {
        this.submittedTimestamp = submittedTimestamp;
    }

    public String getRetakeMessage() {
        return retakeMessage;
    }

    public void setRetakeMessage(String retakeMessage) {
        this.retakeMessage = retakeMessage;
    }

    /** How many times this capture's image was sent, this attempt included. */
    public int getAttemptsCount() {
        return attemptsCount;
    }

    public void setAttemptsCount(int attemptsCount) {
        this.attemptsCount = attemptsCount;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /** The API's HTTP status, when a call was answered. */
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Prints the call's result, headers, images, liveness, attempt count, status code and
        // retake message; the watermark, gesture, video, location and timestamp fields are left
        // out.
        return getClass().getSimpleName() + "{apiResult=" + apiResult + ", apiHeaders=" + apiHeaders
                + ", imageURI='" + imageURI + "', livenessResult='" + livenessResult + "', fullImageURI='" + fullImageURI
                + "', attemptsCount=" + attemptsCount + ", statusCode=" + statusCode + ", retakeMessage='" + retakeMessage + "'}";
    }
}
