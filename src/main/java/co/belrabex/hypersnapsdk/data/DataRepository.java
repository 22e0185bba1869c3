package co.belrabex.hypersnapsdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.HyperSnapSDKConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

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
public class DataRepository {
    private static final String TAG = "DataRepository";
    private static DataRepository instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized DataRepository getInstance() {
        if (instance == null) instance = new DataRepository();
        return instance;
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
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HVLogUtils.e(TAG, "makeOCRCall() failed: " + Utils.getErrorMessage(e), e);
                mainThread.post(() -> callback.onResult(new HVError(12, Utils.getErrorMessage(e)), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject json = parse(text);
                JSONObject headers = toJson(response.headers());
                int code = response.code();
                response.close();
                if (json == null) {
                    mainThread.post(() -> callback.onResult(new HVError(14, text), null));
                    return;
                }
                HVResponse result = new HVResponse(json, headers, imagePath, null);
                result.setStatusCode(code);
                mainThread.post(() -> callback.onResult(null, result));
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
