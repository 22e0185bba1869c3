package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

/** Receives the capture SDK's analytics events. */
public interface AnalyticsListener {
    void trackQrParseFailed();

    void onSelfieFaceDetected(String faceData);

    void onSelfieFirstFaceDetected();

    void onSelfieFirstFrameSent();

    void onSelfieCaptureClosed(HVFaceConfig config);

    void onSelfieVideoRecordFailed(HVError error, long timeSpentOnCaptureScreen);

    void onSelfieVideoRecordSuccessful(String path, long videoDuration, long timeSpentOnCaptureScreen);

    void onSelfieApiResponseReceived(LivenessResponse response, String savedImagePath, long responseTime);

    void onSelfieApiCallFailed(LivenessResponse response, HVError error);

    void onNetworkErrorTracked(String eventName, String url, HVError error);

    void onLivenessErrorUnused(HVError error, LivenessResponse response, HVFaceConfig config);

    void onLivenessResultUnused(LivenessResponse response, HVFaceConfig config, long livenessDuration);
}
