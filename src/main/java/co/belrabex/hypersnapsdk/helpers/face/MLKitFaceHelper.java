package co.belrabex.hypersnapsdk.helpers.face;

/**
 * The face reading chosen with the MLKIT processor (and for CameraX frames). ML Kit's face
 * detector is served only from Google's own repository, which this build can't reach, so frames
 * sent here are read by the same detector as {@link NPDFaceHelper}.
 */
public class MLKitFaceHelper extends NPDFaceHelper {
    private static MLKitFaceHelper instance;

    private MLKitFaceHelper() {
    }

    public static synchronized MLKitFaceHelper get() {
        if (instance == null) instance = new MLKitFaceHelper();
        return instance;
    }
}
