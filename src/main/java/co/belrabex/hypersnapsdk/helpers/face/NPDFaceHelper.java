package co.belrabex.hypersnapsdk.helpers.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.facedetect.FaceDetector;
import co.belrabex.hypersnapsdk.CameraConfig;
import co.belrabex.hypersnapsdk.CameraProperties;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the camera's frames with the NDP face detector (FaceDetector, loaded when the capture SDK
 * starts), one at a time off the main thread (frames
 * that come while one is read are dropped), and tells the listener on the main thread what it
 * saw: no face, several, one too far (under 5% of the frame) or too close (over 90%), or one
 * detected.
 */
public class NPDFaceHelper {
    private static final int SCALE = 4;
    private static NPDFaceHelper instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private FaceDetectionListener listener;
    private HVFaceConfig faceConfig;
    private CameraConfig cameraConfig;
    private volatile boolean busy;

    protected NPDFaceHelper() {
    }

    public static synchronized NPDFaceHelper get() {
        if (instance == null) instance = new NPDFaceHelper();
        return instance;
    }

    public void setConfig(HVFaceConfig faceConfig, CameraConfig cameraConfig, FaceDetectionListener listener) {
        this.faceConfig = faceConfig;
        this.cameraConfig = cameraConfig;
        this.listener = listener;
    }

    /** Reads an NV21 frame (its luma plane, at a quarter of its size). */
    public void processFrame(CameraProperties frame) {
        byte[] data = frame.getData();
        if (busy || listener == null || data == null) return;
        busy = true;
        int width = frame.getWidth() / SCALE;
        int height = frame.getHeight() / SCALE;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * SCALE * frame.getWidth() + x * SCALE] & 0xFF;
                pixels[y * width + x] = 0xFF000000 | (luma << 16) | (luma << 8) | luma;
            }
        }
        worker.execute(() -> {
            FaceConstants.FaceDetectionState state = stateOf(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            MainUIThread.getInstance().post(() -> {
                busy = false;
                if (listener != null) listener.setFaceDetectionState(state);
            });
        });
    }

    /** The faces in the picture, as boxes in its pixels (none when the detector is not loaded or fails). */
    @SuppressWarnings("unchecked")
    public List<Rect> detect(Bitmap bitmap) {
        List<Rect> faces = FaceDetector.detectFaces(bitmap);
        return faces != null ? faces : new ArrayList<>();
    }

    private FaceConstants.FaceDetectionState stateOf(Bitmap frame) {
        List<Rect> faces = detect(frame);
        if (faces.isEmpty()) return FaceConstants.FaceDetectionState.FACE_NOT_DETECTED;
        if (faces.size() > 1) return FaceConstants.FaceDetectionState.MULTIPLE_FACES;
        Rect face = faces.get(0);
        double share = (double) face.width() * face.height() / ((double) frame.getWidth() * frame.getHeight());
        if (share < 0.05) return FaceConstants.FaceDetectionState.FACE_TOO_FAR;
        if (share > 0.9) return FaceConstants.FaceDetectionState.FACE_TOO_CLOSE;
        return FaceConstants.FaceDetectionState.FACE_DETECTED;
    }

    public void destroy() {
        listener = null;
        faceConfig = null;
        cameraConfig = null;
        busy = false;
    }
}
