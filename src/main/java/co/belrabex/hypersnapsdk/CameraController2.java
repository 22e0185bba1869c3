package co.belrabex.hypersnapsdk;

import android.graphics.Bitmap;

import co.belrabex.hypersnapsdk.helpers.face.FaceConstants;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFrameRecorderData;

/** What the face screen tells its presenter: the screen's life, the camera's frames and pictures, errors. */
public interface CameraController2 {
    void start();

    void onPause();

    void onResume();

    void onCancel();

    void onTimeout();

    void onNetworkError();

    void onStorageError();

    void onError(HVError error);

    void onFaceCaptured();

    FaceConstants.FaceDetectionState getFaceDetectionState();

    boolean isReadyForCapture();

    Boolean isNotSaving();

    boolean isFaceDetected();

    void stopActiveLiveness();

    void setActiveLivenessEnabled(boolean enabled);

    void showLoader(boolean display, String text);

    void processFrame(CameraProperties cameraProperties);

    /** jpeg: the picture as taken; previewBytes/previewBitmap: the last preview frame. */
    void onImageCaptured(byte[] jpeg, byte[] previewBytes, Bitmap previewBitmap, Integer orientation, String folder,
                         String fileName, String videoPath, String imageUuid, HVFrameRecorderData frameRecorderData);
}
