package co.belrabex.hypersnapsdk.components.camera.model

/** What the selfie camera ([co.belrabex.hypersnapsdk.components.camera.HVFacePreview]) sees. */
sealed class FaceStateUIFlow {
    /** One face, at a good distance, is in the frame. */
    object Detected : FaceStateUIFlow()

    /** No face (or no usable one) is in the frame. */
    object NotDetected : FaceStateUIFlow()

    /** A picture was taken: the JPEG's path (null when none could be kept). */
    data class FaceCapture(val fullImageUri: String?) : FaceStateUIFlow()

    /** The camera was closed. */
    object CameraClosed : FaceStateUIFlow()
}
