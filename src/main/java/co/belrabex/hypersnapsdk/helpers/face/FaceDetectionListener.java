package co.belrabex.hypersnapsdk.helpers.face;

/** Told what the face detector saw in each frame it read. Called on the main thread. */
public interface FaceDetectionListener {
    void setFaceDetectionState(FaceConstants.FaceDetectionState state);

    void onFaceStateChanged(FaceConstants.FaceDetectionState state);
}
