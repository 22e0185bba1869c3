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
    private boolean remoteConfigFetchDone;
    private boolean defaultRemoteConfigFetchDone;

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

    public ErrorMonitoringService getErrorMonitoringService() {
        return errorMonitoringService;
    }

    public HvSensorBiometrics getHvSensorBiometrics() {
        return hvSensorBiometrics;
    }

    public boolean isRemoteConfigFetchDone() {
        return remoteConfigFetchDone;
    }

    public boolean isDefaultRemoteConfigFetchDone() {
        return defaultRemoteConfigFetchDone;
    }
}
