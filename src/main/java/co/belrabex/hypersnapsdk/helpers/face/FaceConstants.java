package co.belrabex.hypersnapsdk.helpers.face;

/** The face capture's states. */
public final class FaceConstants {
    private FaceConstants() {
    }

    /** What the camera sees of the face, and the capture's own SAVE_UPLOAD once a picture is taken. */
    public enum FaceDetectionState {
        FACE_NOT_DETECTED,
        FACE_TOO_FAR,
        FACE_TOO_CLOSE,
        MULTIPLE_FACES,
        FACE_DETECTED,
        PHONE_NOT_STRAIGHT,
        SAVE_UPLOAD
    }
}
