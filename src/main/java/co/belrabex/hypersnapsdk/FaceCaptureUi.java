/*
 * Declares what the face capture presenter needs from its screen: queries on activity, camera and
 * device state, setters that change what the screen shows, and calls that stop the camera or end
 * the screen. The presenter reads state such as isActive and isCameraReady before acting on a
 * frame. ActiveLivenessChecker counts a capture as live only while isActive returns true.
 */
package co.belrabex.hypersnapsdk;

import android.app.Activity;

import co.belrabex.hypersnapsdk.helpers.HVLottieHelper;
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.objects.HVVideoRecordingData;

/** The face screen as its presenter (FaceCaptureController) drives it. */
public interface FaceCaptureUi {
    Activity getActivity();

    String getString(int resId);

    /**
     * ActiveLivenessChecker.isLive depends on this. Returning false stops any face image from
     * being kept.
     */
    boolean isActive();

    boolean isActivityAlive();

    boolean isInstructionShown();

    boolean isPhoneStraight();

    boolean isCameraReady();

    CameraConfig getCameraConfig();

    long getCaptureMetadata();

    HVVideoRecordingData getVideoRecordingData();

    String getRetryMessage();

    String getFaceNotPresentMessage();

    void setFaceDetectionState(FaceConstants.FaceDetectionState state);

    void setLoading(boolean enabled);

    void setProcessing(boolean done);

    void showLoaderMessage(boolean show, String message);

    void playLottie(boolean show, String text, String assetName, HVLottieHelper.State state, HVLottieHelper.Listener listener);

    void setImagePath(String path);

    void prepareLiveness();

    void showFaceNotPresent();

    void showNetworkRetry();

    void setupCameraWithCurrentConfig();

    void bindCameraUseCases();

    /**
     * stopCamera only stops the camera, while finishActivity and finishWithCode end the screen.
     * finishWithCode also passes a result code.
     */
    void stopCamera();

    void clearState();

    /** Hands the capture's outcome (error, response or both) to the capture's completion handler. */
    void showError(HVError error, HVResponse response);

    void finishActivity();

    void finishWithCode(int resultCode);
}
