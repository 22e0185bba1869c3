/*
 * Holds what a workflow launch needs, built one of two ways: from an appId and appKey, or from an
 * access token that the appId is read out of. The credentials and ids are fixed at construction,
 * and isAppIdAppKeyInit records which constructor ran; inputs, metadata, language, location,
 * unique id and theme can still be set afterwards. The class is Serializable, so serializing an
 * instance also needs every input and metadata value it holds to be serializable.
 */
package co.belrabex.hyperkyc.data.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import co.belrabex.hyperkyc.AccessTokenKt;

/**
 * What the host app launches a workflow with: credentials (appId and appKey, or an access token
 * that carries the appId), the workflow and transaction ids, and optional inputs and settings.
 */
public final class HyperKycConfig implements Serializable {
    private final String appId;
    private final String appKey;
    private final String accessToken;
    private final String workflowId;
    private final String transactionId;
    private final boolean isAppIdAppKeyInit;
    /**
     * Starts empty, so getInputs returns a map even when setInputs is never called.
     */
    private Map<String, Object> inputs = new HashMap<>();
    private final Map<String, String> metadataMap = new HashMap<>();
    private String defaultLangCode;
    private boolean useLocation;
    private String uniqueId;
    private HKThemeMode hkThemeMode = HKThemeMode.LIGHT;

    public HyperKycConfig(String appId, String appKey, String workflowId, String transactionId) {
        this.appId = appId;
        this.appKey = appKey;
        this.accessToken = null;
        this.workflowId = workflowId;
        this.transactionId = transactionId;
        this.isAppIdAppKeyInit = true;
    }

    public HyperKycConfig(String accessToken, String workflowId, String transactionId) {
        // When getAppIdFromToken yields null the appId stays null; any other result becomes text
        // through toString.
        Object tokenAppId = AccessTokenKt.getAppIdFromToken(accessToken);
        this.appId = tokenAppId == null ? null : tokenAppId.toString();
        this.appKey = null;
        this.accessToken = accessToken;
        this.workflowId = workflowId;
        this.transactionId = transactionId;
        this.isAppIdAppKeyInit = false;
    }

    public String getAppId() { return appId; }

    public String getAppKey() { return appKey; }

    public String getAccessToken() { return accessToken; }

    public String getWorkflowId() { return workflowId; }

    public String getTransactionId() { return transactionId; }

    public boolean isAppIdAppKeyInit() { return isAppIdAppKeyInit; }

    public Map<String, Object> getInputs() { return inputs; }

    /**
     * Stores a copy, so later changes to the caller's map do not reach the config, but getInputs
     * hands out that copy itself, so changes made through it do; a null argument throws
     * NullPointerException.
     */
    public void setInputs(Map<String, Object> inputs) { this.inputs = new HashMap<>(inputs); }

    public Map<String, String> getMetadataMap() { return metadataMap; }

    /** Adds to the metadata sent with the SDK's calls; values are kept as text. */
    public void addMetadata(Map<String, Object> metadata) {
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            // String.valueOf turns a null value into "null" and, for example, 3 into "3"; a key
            // that is already present is overwritten.
            metadataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public String getDefaultLangCode() { return defaultLangCode; }

    public void setDefaultLangCode(String defaultLangCode) { this.defaultLangCode = defaultLangCode; }

    public boolean getUseLocation() { return useLocation; }

    public void setUseLocation(boolean useLocation) { this.useLocation = useLocation; }

    public String getUniqueId() { return uniqueId; }

    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public HKThemeMode getHkThemeMode() { return hkThemeMode; }

    public void setHKThemeMode(HKThemeMode hkThemeMode) { this.hkThemeMode = hkThemeMode; }
}
