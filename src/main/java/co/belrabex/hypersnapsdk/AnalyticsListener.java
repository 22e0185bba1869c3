/*
 * Declares one callback per analytics event, so whatever implements it can record each step of a
 * capture as it happens. The events fall into selfie, document, camera permission, network and
 * session groups. Many events take no payload, while others take the running capture's config, an
 * HVError on failure, a response object or a long holding time spent on a screen. Nothing in the
 * interface ties one call to another, so an implementation gets events in whatever order the code
 * raising them chooses.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import java.util.Map;

/**
 * Receives the capture SDK's analytics events. The capture screens call the first group; the rest
 * are the events HVAnalyticsTracker, the implementation, takes as well.
 */
public interface AnalyticsListener {
    /**
     * Carries no payload, so the listener learns that a QR parse failed but not why.
     */
    void trackQrParseFailed();

    /**
     * faceData arrives as a plain String, and any structure inside it is the implementation's to
     * read.
     */
    void onSelfieFaceDetected(String faceData);

    void onSelfieFirstFaceDetected();

    void onSelfieFirstFrameSent();

    /**
     * Takes the HVFaceConfig in use, so a closing can be tied to the settings of the capture that
     * was closed.
     */
    void onSelfieCaptureClosed(HVFaceConfig config);

    /**
     * This failure event pairs with onSelfieVideoRecordSuccessful below. The success event carries
     * the video's path and duration instead of an error, and both carry the time spent on the
     * capture screen.
     */
    void onSelfieVideoRecordFailed(HVError error, long timeSpentOnCaptureScreen);

    void onSelfieVideoRecordSuccessful(String path, long videoDuration, long timeSpentOnCaptureScreen);

    /**
     * Takes the liveness response together with the saved image path and the response time, so an
     * implementation can relate each answer to the file that produced it.
     */
    void onSelfieApiResponseReceived(LivenessResponse response, String savedImagePath, long responseTime);

    /**
     * Takes both the LivenessResponse and the HVError, so an implementation can record what came
     * back alongside the failure.
     */
    void onSelfieApiCallFailed(LivenessResponse response, HVError error);

    /**
     * eventName and url identify which network call failed, whether it came from the selfie flow
     * or the document flow.
     */
    void onNetworkErrorTracked(String eventName, String url, HVError error);

    void onLivenessErrorUnused(HVError error, LivenessResponse response, HVFaceConfig config);

    void onLivenessResultUnused(LivenessResponse response, HVFaceConfig config, long livenessDuration);

    /**
     * Parameters named arg carry no further description in this interface. What each one holds is
     * set by the code that raises the event.
     */
    void onSelfieCameraOpened();
    void onDocCaptureBackPressed();
    void onDocReviewBackPressed();
    void onEventUnusedC();
    void onEventUnusedD();
    void onDocCaptureLaunched();
    void onDocFlashClicked();
    void onCameraPermissionGranted(long arg);
    void onSelfieRetakeLoaded(long arg);
    void onSelfieInstructionsLaunched();
    void onEventUnusedE();
    void onSensorDataPosted();
    void onSelfieCaptureLoadFailed(HVError arg);
    void onSelfieInstructionsProceedClicked(long arg);
    void onCameraPermissionRequested();
    void onSelfieFlipCameraClicked();
    void onSelfieCaptureLaunched();
    void onDocRetakeBackPressed();
    void onSdkInitialised();
    void onSelfieFaceDetectorTimeout();
    void onSelfieFirstFrameReceived();
    void onEventUnusedA();
    void onEventUnusedB();
    void onDocConfigEventUnused(HVDocConfig arg);
    void onSelfieInstructionsLoadFailed(HVError arg);
    void onSelfieRetakeLoadFailed(HVError arg);
    void onDocConfigReadyUnused(HVDocConfig arg);
    void onErrorEventUnused(HVError arg);
    void onSelfieFaceCaptureTimeout();
    void onDocConfigStartUnused(HVDocConfig arg);
    void onStringIntEventUnused(String arg1, int arg2);
    void onDocPickerCaptureClicked(long arg);
    void onDocRetakeLaunched();
    void onDocReviewLaunched();
    void onTextMatchFailed(HVError arg);
    void onDocPickerUploadClicked(long arg);
    void onFaceConfigUnused(HVFaceConfig hVFaceConfigUnused);
    void onSelfieCaptureClicked(long arg);
    void onDocReviewLoaded(long arg);
    void onStringIntUnused(String arg1, int arg2);
    void onDocCaptureLoadFailed(HVError arg);
    void onStringIntStringUnused(String arg1, int arg2, String arg3);
    void onSelfieRetakeLaunched();
    void onSelfieRetakeBackPressed();
    void onDocCaptureCloseClicked();
    void onStringLongUnused(String arg1, long arg2);
    void onDocPickerLaunched();
    void onDocRetakeLoaded(long arg);
    void onDocCaptureLoaded(long arg);
    /**
     * Like the other click events, this one takes the document config along with a long.
     */
    void onDocRetakeRetakeClicked(HVDocConfig arg1, long arg2);
    void onBooleanEventUnused(boolean arg1, String arg2, String arg3, int arg4, String arg5);
    /**
     * Pairs with onSelfieFlowEnded, which carries the error and the result, so an implementation
     * can bound one selfie flow from its config to its outcome.
     */
    void onSelfieFlowStarted(HVFaceConfig faceConfig);
    void onBooleanLongEventUnused(boolean arg1, String arg2, String arg3, long arg4);
    void onValidationFailed(HVError arg);
    void onDocReviewLoadFailed(HVError arg);
    void onSelfieInstructionsLoaded(long arg);
    void onVerifyAlignmentFailed(HVError arg);
    void onSelfieFrameProcessed(String eventData);
    void onInitError(String errorMessage);
    void onSelfieCaptureLoaded(long start);
    void onDocPickerCloseClicked();
    void onDocCaptureButtonClicked(HVDocConfig config, long timeSpentOnCaptureScreen);
    void onSelfieRetakeRetakeClicked(HVFaceConfig config, long timeSpentOnRetakeScreen);
    void onDocCaptureSuccessful(HVDocConfig config, long timeSpentOnCaptureScreen);
    void onDocRetakeLoadFailed(HVError error);
    void onDocApiPosted(String apiUrl, String method);
    /**
     * The flag tells whether the session uses a client transaction ID, and onUserSessionEnded
     * reports the closing state as a String.
     */
    void onUserSessionStarted(boolean isClientTransactionId);
    void onUserSessionEnded(String state);
    void onSensorDataPostFailed(HVError error);
    /**
     * Carries the error and the time spent on the open-camera screen before the denial.
     */
    void onCameraPermissionDenied(HVError error, long timeSpentOnOpenCameraScreen);
    /**
     * The success, failure and saved events each carry the face config and the time spent on the
     * capture screen. The failure event also carries the error, and the saved event carries the
     * saved image path.
     */
    void onSelfieCaptureSuccessful(HVFaceConfig config, long timeSpentOnCaptureScreen);
    void onSelfieCaptureFailed(HVError error, HVFaceConfig config, long timeSpentOnCaptureScreen);
    void onSelfieCaptureSaved(HVFaceConfig config, String savedImagePath, long timeSpentOnCaptureScreen);
    void onSelfieApiPosted(String apiUrl, String method);
    void onSelfieFlowEnded(HVError error, HVResponse result);
    void onDocPickerLoaded(long timeSpentOnRetakeScreen);
    void onDocCaptureFailed(HVError error, HVDocConfig config, long timeSpentOnCaptureScreen);
    void onDocCaptureSaved(HVDocConfig config, String savedImagePath, long timeSpentOnRetakeScreen);
    /**
     * typeOfDocReview is passed through as an int, and its values are set by the screen that calls
     * this.
     */
    void onDocReviewConfirmClicked(HVDocConfig config, int typeOfDocReview, long timeSpentOnReviewScreen);
    void onDocReviewRetakeClicked(HVDocConfig config, long timeSpentOnReviewScreen);
    /**
     * These two document API events mirror the selfie API events above: a response with its image
     * path and response time, or a response together with an error.
     */
    void onDocApiResponseReceived(HVResponse result, String savedImagePath, long responseTime);
    void onDocApiCallFailed(HVResponse response, HVError error);
    /**
     * Besides the url and method, the face match events carry faceImageType and apiVersion. The
     * failure event carries imageType, so a failure can be matched to the posted call.
     */
    void onFaceMatchApiPosted(String apiUrl, String faceImageType, String apiVersion, String method);
    void onFaceMatchResponseReceived(HVResponse result, long responseTime);
    void onFaceMatchCallFailed(HVResponse response, HVError error, String imageType);
    void onEventUnusedF();
    void onEventUnusedG();
    /**
     * A free-form event: a name plus a map of values, for events that have no dedicated method.
     */
    void onEventWithData(String eventName, Map<String, Object> args);
    void onEventUnusedH();
    void onEventUnusedI();
    void onEventUnusedJ();
    void onEventUnusedK();
}
