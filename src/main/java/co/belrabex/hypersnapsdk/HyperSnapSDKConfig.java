package co.belrabex.hypersnapsdk;

import co.belrabex.hyperkyc.UiConfigRepository;

/** The capture SDK's settings, as the workflow SDK sets them. */
public final class HyperSnapSDKConfig {
    private String appId;
    private String appKey;
    private String accessToken;
    private boolean shouldUseLocation;
    private boolean shouldUseSensorBiometrics;
    private UiConfigRepository uiConfig;

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getAppKey() { return appKey; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public boolean isShouldUseLocation() { return shouldUseLocation; }

    public void setShouldUseLocation(boolean shouldUseLocation) { this.shouldUseLocation = shouldUseLocation; }

    public boolean isShouldUseSensorBiometrics() { return shouldUseSensorBiometrics; }

    public UiConfigRepository getUiConfig() { return uiConfig; }

    public void setUiConfig(UiConfigRepository uiConfig) { this.uiConfig = uiConfig; }
}
