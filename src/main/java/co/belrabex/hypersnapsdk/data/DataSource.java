package co.belrabex.hypersnapsdk.data;

import android.content.Context;

import co.belrabex.hypersnapsdk.listeners.APICompletionCallback;
import co.belrabex.hypersnapsdk.model.BaseResponse;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/** The capture SDK's backend calls. */
public interface DataSource {

    /** A call's outcome; called on the main thread. */
    interface NetworkCallback {
        /** An answer came (2xx): the parsed response. */
        void onSuccess(BaseResponse result);

        /** No answer: the backend couldn't be reached. */
        void onNetworkFailure();

        /** An answer other than 2xx: its status and body (or the TLS failure's text). */
        void onFailure(int responseCode, String responseError);
    }

    void getLivenessTextureScore(Context context, String imagePath, String imageName, String sessionId, String imageUuid,
                                 List<Integer> faceIndexes, HVFaceConfig config, NetworkCallback callback);

    void checkCPRSession(Context context, JSONObject headers, JSONObject body, Function2<HVError, HVResponse, Unit> callback);

    void ipAddressToGeo(APICompletionCallback callback);
}
