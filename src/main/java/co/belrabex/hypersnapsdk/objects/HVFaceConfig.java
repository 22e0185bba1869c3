/*
 * JSON-valued settings are kept as strings. The setters serialize with toString, and the getters
 * parse a fresh JSONObject on every call. An edit to a returned object therefore reaches the
 * config only when it is passed back through the matching setter. The defaults below apply to any
 * config made with new.
 */
package co.belrabex.hypersnapsdk.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A selfie capture's settings: the liveness API it is sent to (endpoint, parameters, headers),
 * the screens around it (consent, instructions, retakes, network retry) and the checks it runs. The JSON
 * parts are kept as text so the config can travel in an Intent.
 */
public class HVFaceConfig extends HVBaseConfig {

    /** How the captured selfie is checked: by the liveness API (TEXTURELIVENESS), or not at all. */
    public enum LivenessMode {
        TEXTURELIVENESS,
        NONE
    }

    /**
     * By default the selfie goes to the liveness API and video is recorded on the device.
     */
    private LivenessMode livenessMode = LivenessMode.TEXTURELIVENESS;
    private String livenessEndpoint;
    /**
     * Starts as "{}", so getLivenessParams and getHeaders return an empty object, not null, until
     * a setter changes them.
     */
    private String livenessParams = "{}";
    private String headers = "{}";
    /**
     * Unlike the two fields above, this starts null, so getCPRCheckSessionHeaders returns null
     * unless the field is filled.
     */
    private String cprCheckSessionHeaders;
    /**
     * Empty rather than null by default.
     */
    private String suffixModuleId = "";
    private String customLoaderClass;
    private VideoRecordingMode videoRecordingMode = VideoRecordingMode.LOCAL;
    private boolean shouldShowInstructionPage;
    private boolean shouldShowConsentPage;
    private boolean faceDetectionDisabled;
    private boolean shouldCheckActiveLiveness;
    private boolean shouldAddWaterMark;
    private boolean shouldRecordVideo;
    /**
     * On by default, together with a limit of 3 in maxAttemptsForFaceNotPresent.
     */
    private boolean shouldRetryIfFaceNotPresent = true;
    private boolean shouldLivenessOnMaxFaceNotPresent;
    private boolean shouldCheckForFaceTilt;
    private boolean shouldShowNetworkRetryDialog;
    private boolean shouldReturnFullImageUrl = true;
    private boolean shouldUseBackCamera;
    private int maxAttemptsForFaceNotPresent = 3;
    /**
     * Fields that have only a getter, such as these, keep their defaults for any config built
     * through this class's methods alone.
     */
    private int numberOfFrames = 60;
    private int fps = 30;

    public LivenessMode getLivenessMode() {
        return livenessMode;
    }

    public void setLivenessMode(LivenessMode livenessMode) {
        this.livenessMode = livenessMode;
    }

    public String getLivenessEndpoint() {
        return livenessEndpoint;
    }

    public void setLivenessEndpoint(String livenessEndpoint) {
        this.livenessEndpoint = livenessEndpoint;
    }

    /** A copy of the parameters sent with the image: change it, then set it back. */
    public JSONObject getLivenessParams() {
        // Returns a new object on every call. Changing it does nothing until
        // setLivenessAPIParameters is given the changed object.
        return parse(livenessParams);
    }

    public void setLivenessAPIParameters(JSONObject params) {
        // Passing null stores null, so the getter then returns null instead of an empty object.
        // Passing {"a":1} stores the text {"a":1}.
        this.livenessParams = params == null ? null : params.toString();
    }

    /** A copy of the headers sent with the image: change it, then set it back. */
    public JSONObject getHeaders() {
        return parse(headers);
    }

    public void setLivenessAPIHeaders(JSONObject headers) {
        this.headers = headers == null ? null : headers.toString();
    }

    public JSONObject getCPRCheckSessionHeaders() {
        return parse(cprCheckSessionHeaders);
    }

    public String getSuffixModuleId() {
        return suffixModuleId;
    }

    public void setSuffixModuleId(String suffixModuleId) {
        this.suffixModuleId = suffixModuleId;
    }

    public String getCustomLoaderClass() {
        return customLoaderClass;
    }

    public VideoRecordingMode getVideoRecordingMode() {
        return videoRecordingMode;
    }

    public boolean isShouldShowInstructionPage() {
        return shouldShowInstructionPage;
    }

    public void setShouldShowInstructionPage(boolean shouldShowInstructionPage) {
        this.shouldShowInstructionPage = shouldShowInstructionPage;
    }

    public boolean isShouldShowConsentPage() {
        return shouldShowConsentPage;
    }

    public void setShouldShowConsentPage(boolean shouldShowConsentPage) {
        this.shouldShowConsentPage = shouldShowConsentPage;
    }

    public boolean isFaceDetectionDisabled() {
        return faceDetectionDisabled;
    }

    public boolean isShouldCheckActiveLiveness() {
        return shouldCheckActiveLiveness;
    }

    public boolean isShouldAddWaterMark() {
        return shouldAddWaterMark;
    }

    public boolean isShouldRecordVideo() {
        return shouldRecordVideo;
    }

    public boolean shouldRetryIfFaceNotPresent() {
        return shouldRetryIfFaceNotPresent;
    }

    public boolean shouldLivenessOnMaxFaceNotPresent() {
        return shouldLivenessOnMaxFaceNotPresent;
    }

    public boolean shouldCheckForFaceTilt() {
        return shouldCheckForFaceTilt;
    }

    public boolean isShouldShowNetworkRetryDialog() {
        return shouldShowNetworkRetryDialog;
    }

    public boolean isShouldReturnFullImageUrl() {
        return shouldReturnFullImageUrl;
    }

    public boolean shouldUseBackCamera() {
        return shouldUseBackCamera;
    }

    public int getMaxAttemptsForFaceNotPresent() {
        return maxAttemptsForFaceNotPresent;
    }

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Null text and malformed text both give null, so a caller can't tell the two cases apart; the
     * JSONException is caught here and not passed on.
     */
    private static JSONObject parse(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
