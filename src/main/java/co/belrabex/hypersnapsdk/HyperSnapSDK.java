package co.belrabex.hypersnapsdk;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import co.belrabex.hyperkyc.UiConfigRepository;
import co.belrabex.hyperkyc.data.network.Endpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The capture SDK's entry: its configuration (credentials, location use, UI config) and the
 * per-app capture configs it prefetches.
 */
public final class HyperSnapSDK {

    /** The theme the capture screens follow. */
    public enum ThemeMode { LIGHT, DARK, SYSTEM }

    private static final HyperSnapSDK instance = new HyperSnapSDK();
    private static volatile boolean initialised;
    private static volatile ThemeMode themeMode = ThemeMode.LIGHT;
    private static final Map<String, KeptConfig> captureConfigs = new ConcurrentHashMap<>();

    private static final class KeptConfig {
        final long expiresAt;
        final String json;

        KeptConfig(long expiresAt, String json) {
            this.expiresAt = expiresAt;
            this.json = json;
        }
    }

    private final HyperSnapSDKConfig hyperSnapSDKConfig = new HyperSnapSDKConfig();
    private static final FaceCaptureMetaData faceCaptureMetaData = new FaceCaptureMetaData();

    /** What the face captures of this run saw: whether any of them detected a face. */
    public static final class FaceCaptureMetaData {
        private volatile boolean faceDetected;

        public boolean isFaceDetected() {
            return faceDetected;
        }

        public void setFaceDetected(boolean faceDetected) {
            this.faceDetected = faceDetected;
        }
    }

    public static FaceCaptureMetaData getFaceCaptureMetaData() {
        return faceCaptureMetaData;
    }

    private HyperSnapSDK() {
    }

    public static HyperSnapSDK getInstance() {
        return instance;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    /** Sets the credentials the capture calls carry; the SDK counts as initialised from then on. */
    public static void init(String appId, String appKey, String accessToken, boolean useLocation) {
        HyperSnapSDKConfig config = instance.hyperSnapSDKConfig;
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setAccessToken(accessToken);
        config.setShouldUseLocation(useLocation);
        initialised = true;
    }

    public static void setHKThemeMode(ThemeMode mode) {
        themeMode = mode;
    }

    public static ThemeMode getThemeMode() {
        return themeMode;
    }

    /**
     * Fetches each app's capture config from the backend and keeps it for [ttlSeconds]; a config
     * still fresh is not fetched again. Runs on the caller's thread.
     */
    public static void prefetchConfigs(Context context, List<String> appIds, int ttlSeconds) {
        OkHttpClient client = new OkHttpClient();
        long now = System.currentTimeMillis();
        for (String appId : appIds) {
            KeptConfig kept = captureConfigs.get(appId);
            if (kept != null && kept.expiresAt > now) continue;
            Request request = new Request.Builder().url(Endpoints.captureConfig(appId)).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    captureConfigs.put(appId, new KeptConfig(now + ttlSeconds * 1000L, response.body().string()));
                }
            } catch (IOException ignored) {
                // Without a prefetched config the capture screens fetch nothing more; they use defaults.
            }
        }
    }

    public HyperSnapSDKConfig getHyperSnapSDKConfig() {
        return hyperSnapSDKConfig;
    }

    public void setUiConfig(Context context, UiConfigRepository uiConfig) {
        hyperSnapSDKConfig.setUiConfig(uiConfig);
    }
}
