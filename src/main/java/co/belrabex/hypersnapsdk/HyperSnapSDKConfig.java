/*
 * Holds the capture SDK's settings as plain fields read through getters. HyperSnapSDK.init writes
 * the app ID, key, access token and location flag, and HyperSnapSDK.setUiConfig stores the UI
 * config. Only some fields have setters. The sensor biometrics, pinning, signature, logging,
 * raw-response, timeout and region fields keep their initial values, so their getters always
 * return false, 10 or BASE_URL.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hyperkyc.UiConfigRepository;
import co.belrabex.hypersnapsdk.objects.ExternalConfigs;

/** The capture SDK's settings, as the workflow SDK sets them. */
public final class HyperSnapSDKConfig {
    /**
     * Null until HyperSnapSDK.init sets it. The credential getters return null before then, and
     * they return whatever init was passed, including null.
     */
    private String appId;
    private String appKey;
    private String accessToken;
    private boolean shouldUseLocation;
    /**
     * There is no setter, so isShouldUseSensorBiometrics always returns false.
     */
    private boolean shouldUseSensorBiometrics;
    private UiConfigRepository uiConfig;
    /**
     * Null until setExternalConfigs is called. Nothing in HyperSnapSDK calls it.
     */
    private ExternalConfigs externalConfigs;
    // The capture SDK's calls run over a plain OkHttpClient: no certificate pinning, no request
    // signature, full logs, parsed answers, and OkHttp's timeouts (seconds).
    private boolean shouldEnableSSLPinning;
    private boolean shouldUseSignature;
    private boolean shouldLogOnlyErrors;
    private boolean shouldReturnRawResponse;
    /**
     * Each timeout starts at 10 and has no setter, so all three getters return 10.
     */
    private long connectTimeOut = 10;
    private long readTimeOut = 10;
    private long writeTimeOut = 10;
    /**
     * The enum's only constant, and there is no setter, so getHyperSnapRegion always returns
     * BASE_URL.
     */
    private HyperSnapRegion hyperSnapRegion = HyperSnapRegion.BASE_URL;

    /** Which of the backend's regions the SDK calls; this build has one backend, at Endpoints.baseUrl. */
    public enum HyperSnapRegion { BASE_URL }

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

    public ExternalConfigs getExternalConfigs() { return externalConfigs; }
    public void setExternalConfigs(ExternalConfigs externalConfigs) { this.externalConfigs = externalConfigs; }

    public boolean isShouldEnableSSLPinning() { return shouldEnableSSLPinning; }

    public boolean isShouldUseSignature() { return shouldUseSignature; }

    public boolean isShouldLogOnlyErrors() { return shouldLogOnlyErrors; }

    public boolean isShouldReturnRawResponse() { return shouldReturnRawResponse; }

    public long getConnectTimeOut() { return connectTimeOut; }

    public long getReadTimeOut() { return readTimeOut; }

    public long getWriteTimeOut() { return writeTimeOut; }

    public HyperSnapRegion getHyperSnapRegion() { return hyperSnapRegion; }
}
