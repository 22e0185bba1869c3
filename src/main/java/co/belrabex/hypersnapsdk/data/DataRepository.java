package co.belrabex.hypersnapsdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.belrabex.hyperkyc.data.network.Endpoints;
import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.HyperSnapSDKConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The capture SDK's calls to the backend, over OkHttp. Each call carries the SDK's credentials
 * (appId with appKey or accessToken); its outcome comes back on the main thread.
 */
public class DataRepository implements DataSource {
    private static final String TAG = "DataRepository";
    private static DataRepository instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized DataRepository getInstance() {
        if (instance == null) instance = new DataRepository();
        return instance;
    }

    /**
     * Sends the selfie's face (imageName: the crop's path, else imagePath) to the config's liveness
     * endpoint as the multipart part "image", with the config's parameters as form fields and its
     * headers. Each call counts as one more attempt for the endpoint and module.
     */
    @Override
    public void getLivenessTextureScore(Context context, String imagePath, String imageName, String sessionId, String imageUuid,
                                        List<Integer> faceIndexes, HVFaceConfig config, NetworkCallback callback) {
        String endpoint = config.getLivenessEndpoint() != null ? config.getLivenessEndpoint() : Endpoints.livenessCheck();
        File image = new File(imageName != null && new File(imageName).isFile() ? imageName : imagePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", image.getName(), RequestBody.create(image, MediaType.get("image/jpeg")));
        JSONObject params = config.getLivenessParams();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.addFormDataPart(key, params.optString(key));
            }
        }
        Request.Builder request = new Request.Builder().url(endpoint).post(body.build());
        credentials(request);
        JSONObject headers = config.getHeaders();
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.header(key, headers.optString(key));
            }
        }
        int attempts = SPHelper.getAttemptsCountForImage(config.getLivenessEndpoint(), config.getSuffixModuleId()) + 1;
        SPHelper.setAttemptsCountForImage(config.getLivenessEndpoint(), config.getSuffixModuleId(), attempts);
        HVLogUtils.d(TAG, "getLivenessTextureScore() sending " + image + " to " + endpoint + ", attempt " + attempts);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HVLogUtils.e(TAG, "getLivenessTextureScore() failed: " + Utils.getErrorMessage(e), e);
                if (e instanceof SSLPeerUnverifiedException) {
                    mainThread.post(() -> callback.onFailure(0, "Certificate pinning failure: " + e.getMessage()));
                } else {
                    mainThread.post(callback::onNetworkFailure);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                int code = response.code();
                JSONObject responseHeaders = toJson(response.headers());
                response.close();
                if (!response.isSuccessful()) {
                    mainThread.post(() -> callback.onFailure(code, text));
                    return;
                }
                LivenessResponse result = new LivenessResponse(code, response.message(), parse(text), responseHeaders);
                mainThread.post(() -> callback.onSuccess(result));
            }
        });
    }

    /** Posts body to the CPR session check with the given headers; the answer's JSON is the response's result. */
    @Override
    public void checkCPRSession(Context context, JSONObject headers, JSONObject body, Function2<HVError, HVResponse, Unit> callback) {
        Request.Builder request = new Request.Builder().url(Endpoints.cprCheckSession())
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        credentials(request);
        for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request.header(key, headers.optString(key));
        }
        client.newCall(request.build()).enqueue(new ApiCallback((error, response) -> callback.invoke(error, response)));
    }

    /** Where the device's public IP places it; the answer's JSON is the response's result. */
    @Override
    public void ipAddressToGeo(APICompletionCallback callback) {
        Request.Builder request = new Request.Builder().url(Endpoints.ipToGeo()).get();
        credentials(request);
        client.newCall(request.build()).enqueue(new ApiCallback(callback));
    }

    /**
     * Turns an answer into (error, response): a response for JSON (with imagePath, when any), error
     * 12 without an answer, 14 otherwise. Unless anyStatus, only a 2xx answer is a response.
     */
    private final class ApiCallback implements Callback {
        private final APICompletionCallback callback;
        private final String imagePath;
        private final boolean anyStatus;

        ApiCallback(APICompletionCallback callback) {
            this(callback, null, false);
        }

        ApiCallback(APICompletionCallback callback, String imagePath, boolean anyStatus) {
            this.callback = callback;
            this.imagePath = imagePath;
            this.anyStatus = anyStatus;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            HVLogUtils.e(TAG, call.request().url() + " failed: " + Utils.getErrorMessage(e), e);
            mainThread.post(() -> callback.onResult(new HVError(12, Utils.getErrorMessage(e)), null));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String text = response.body() == null ? "" : response.body().string();
            JSONObject json = parse(text);
            JSONObject headers = toJson(response.headers());
            int code = response.code();
            response.close();
            if ((!anyStatus && code / 100 != 2) || json == null) {
                mainThread.post(() -> callback.onResult(new HVError(14, text), null));
                return;
            }
            HVResponse result = new HVResponse(json, headers, imagePath, null);
            result.setStatusCode(code);
            mainThread.post(() -> callback.onResult(null, result));
        }
    }

    /**
     * Sends a document picture for OCR: a multipart POST of the picture (part "image") and the
     * document's fields as form fields, with the transaction the captures belong to. Any JSON
     * answer comes back as the response, with its status code and the picture's path, whether the
     * document was read or not; no answer is error 12, an answer that is not JSON error 14.
     */
    public void makeOCRCall(Context context, String endpoint, String imagePath, Map<String, String> params,
                            APICompletionCallback callback) {
        File image = new File(imagePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", image.getName(), RequestBody.create(image, MediaType.get("image/jpeg")));
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(endpoint).post(body.build());
        credentials(request);
        String transactionId = SPHelper.getTransactionID();
        if (transactionId != null) request.header("transactionId", transactionId);
        HVLogUtils.d(TAG, "makeOCRCall() sending " + image + " to " + endpoint + " with " + params.keySet());
        client.newCall(request.build()).enqueue(new ApiCallback(callback, imagePath, true));
    }

    /**
     * Posts an analytics event (the request map as JSON) to the backend's analytics endpoint, with
     * the SDK's credentials, for the app the tracker was set up with. The answer is not waited for;
     * a failed post is only logged.
     */
    public void postAnalyticsData(Context context, String appId, Map<String, Object> request) {
        String json = new com.google.gson.Gson().toJson(request);
        Request.Builder call = new Request.Builder().url(Endpoints.INSTANCE.analytics())
                .post(RequestBody.create(json, MediaType.get("application/json")));
        credentials(call);
        if (appId != null) call.header("appId", appId);
        client.newCall(call.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                HVLogUtils.e(TAG, "postAnalyticsData() failed: " + Utils.getErrorMessage(e), e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                response.close();
            }
        });
    }

    private static void credentials(Request.Builder request) {
        HyperSnapSDKConfig config = HyperSnapSDK.getInstance().getHyperSnapSDKConfig();
        if (config.getAppId() != null) request.header("appId", config.getAppId());
        if (config.getAppKey() != null) request.header("appKey", config.getAppKey());
        if (config.getAccessToken() != null) request.header("Authorization", "Bearer " + config.getAccessToken());
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject toJson(Headers headers) {
        JSONObject json = new JSONObject();
        for (String name : headers.names()) {
            try {
                json.put(name, headers.get(name));
            } catch (JSONException ignored) {
                // names are never null
            }
        }
        return json;
    }
}
