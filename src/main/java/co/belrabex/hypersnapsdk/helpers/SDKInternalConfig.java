package co.belrabex.hypersnapsdk.helpers;

import co.belrabex.hypersnapsdk.AnalyticsListener;

/**
 * The capture SDK's internal settings and services. Each is off (or absent) until the SDK's
 * setup turns it on.
 */
public final class SDKInternalConfig {
    private static final SDKInternalConfig instance = new SDKInternalConfig();

    private boolean shouldLogAnalyticsForThisUser;
    private boolean shouldUseBranding;
    private boolean shouldShowSDKVersion;
    private AnalyticsListener analyticsTrackerService;
    private ErrorMonitoringService errorMonitoringService;
    private HvSensorBiometrics hvSensorBiometrics;
    private boolean faceDetectionOn = true;
    private FaceDetectionProcessor faceDetectionProcessor = FaceDetectionProcessor.NPD;
    private boolean shouldDoImageInjectionChecks;
    private final RemoteConfig remoteConfig = new RemoteConfig();

    /** Which face detector reads the camera's frames. */
    public enum FaceDetectionProcessor {
        NPD,
        MLKIT
    }

    /** The capture settings the backend's remote config turns on; all off by default. */
    public static final class RemoteConfig {
        private boolean retakeOnStaticVideo;
        private boolean useIpToGeo;

        public boolean isRetakeOnStaticVideo() {
            return retakeOnStaticVideo;
        }

        public boolean isUseIpToGeo() {
            return useIpToGeo;
        }
    }

    private SDKInternalConfig() {
    }

    public static SDKInternalConfig getInstance() {
        return instance;
    }

    public boolean isShouldLogAnalyticsForThisUser() {
        return shouldLogAnalyticsForThisUser;
    }

    public boolean isShouldUseBranding() {
        return shouldUseBranding;
    }

    public boolean isShouldShowSDKVersion() {
        return shouldShowSDKVersion;
    }

    public AnalyticsListener getAnalyticsTrackerService() {
        return analyticsTrackerService;
    }

    /** The SDK's setup turns the capture screens' analytics on for the user, with the service that posts them. */
    public void setAnalyticsTrackerService(AnalyticsListener analyticsTrackerService) {
        this.analyticsTrackerService = analyticsTrackerService;
    }

    public void setShouldLogAnalyticsForThisUser(boolean shouldLogAnalyticsForThisUser) {
        this.shouldLogAnalyticsForThisUser = shouldLogAnalyticsForThisUser;
    }

    public ErrorMonitoringService getErrorMonitoringService() {
        return errorMonitoringService;
    }

    /** The SDK's setup hands the errors the capture screens recover from to the crash reporter. */
    public void setErrorMonitoringService(ErrorMonitoringService errorMonitoringService) {
        this.errorMonitoringService = errorMonitoringService;
    }

    public HvSensorBiometrics getHvSensorBiometrics() {
        return hvSensorBiometrics;
    }

    /** The capture screens don't wait for a remote config: theirs is the default one above. */
    public boolean isRemoteConfigFetchDone() {
        return true;
    }

    public boolean isDefaultRemoteConfigFetchDone() {
        return true;
    }

    public boolean isFaceDetectionOn() {
        return faceDetectionOn;
    }

    public void setFaceDetectionOn(boolean faceDetectionOn) {
        this.faceDetectionOn = faceDetectionOn;
    }

    public FaceDetectionProcessor getFaceDetectionProcessor() {
        return faceDetectionProcessor;
    }

    /** CameraX can't be used by the face screen in this build: it runs on android.hardware.Camera. */
    public boolean shouldUseCameraX() {
        return false;
    }

    public boolean isShouldDoImageInjectionChecks() {
        return shouldDoImageInjectionChecks;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
