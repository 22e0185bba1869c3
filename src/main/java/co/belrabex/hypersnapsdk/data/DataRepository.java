package co.belrabex.hypersnapsdk.data;

import android.content.Context;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.HyperSnapSDKConfig;
import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The capture SDK's calls to the backend. Each runs off the main thread and reports back on it.
 * Every call carries the SDK's credentials (appId with appKey, or the access token) and the
 * transaction the captures belong to.
 */
public final class DataRepository {
    private static final String TAG = "DataRepository";
    private static final MediaType JPEG = MediaType.get("image/jpeg");
    private static final DataRepository instance = new DataRepository();

    private final OkHttpClient client = new OkHttpClient.Builder().callTimeout(60, TimeUnit.SECONDS).build();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DataRepository() {
    }

    public static DataRepository getInstance() {
        return instance;
    }

    /**
     * Sends a document picture for OCR: a multipart POST of the picture (part "image") and the
     * document's [params] as form fields. Any answer comes back as the response (its JSON body,
     * headers, HTTP status and the picture's path); no answer is error 12, an answer that is not
     * JSON is error 14.
     */
    public void makeOCRCall(Context context, String endpoint, String imagePath, Map<String, String> params,
                            APICompletionCallback callback) {
        HVLogUtils.d(TAG, "makeOCRCall() called with: endpoint = [" + endpoint + "], imagePath = [" + imagePath
                + "], params = [" + params + "]");
        Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            HVError error = null;
            HVResponse response = null;
            try {
                File image = new File(imagePath);
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("image", image.getName(), RequestBody.create(image, JPEG));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    body.addFormDataPart(param.getKey(), param.getValue());
                }
                Request.Builder request = new Request.Builder().url(endpoint).post(body.build());
                addHeaders(request);
                try (Response answer = client.newCall(request.build()).execute()) {
                    String text = answer.body() == null ? "" : answer.body().string();
                    JSONObject headers = new JSONObject();
                    for (String name : answer.headers().names()) headers.put(name, answer.header(name));
                    response = new HVResponse(new JSONObject(text), headers, imagePath, null);
                    response.setStatusCode(answer.code());
                    response.setStatusMessage(answer.message());
                }
            } catch (IOException e) {
                HVLogUtils.e(TAG, "makeOCRCall() failed: " + Utils.getErrorMessage(e), e);
                error = new HVError(12, appContext.getString(R.string.network_error));
            } catch (JSONException e) {
                HVLogUtils.e(TAG, "makeOCRCall() answer is not JSON: " + Utils.getErrorMessage(e), e);
                error = new HVError(14, appContext.getString(R.string.hv_invalid_api_response));
            }
            HVError finalError = error;
            HVResponse finalResponse = response;
            MainUIThread.getInstance().post(() -> callback.onResult(finalError, finalResponse));
        });
    }

    private static void addHeaders(Request.Builder request) {
        HyperSnapSDKConfig config = HyperSnapSDK.getInstance().getHyperSnapSDKConfig();
        if (config.getAppKey() != null) {
            request.header("appId", String.valueOf(config.getAppId())).header("appKey", config.getAppKey());
        } else if (config.getAccessToken() != null) {
            request.header("Authorization", config.getAccessToken());
        }
        String transactionId = SPHelper.getTransactionID();
        if (transactionId != null) request.header("transactionId", transactionId);
    }
}
