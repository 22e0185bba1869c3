/*
 * Wraps one shared native face detector in static helpers. loadDetector must run first: it loads
 * the native library and model and stores the result in the static field. After that, detectFaces
 * parses the detector's output for a bitmap, and averageIntensity measures brightness inside a
 * box. While no detector is loaded, both helpers log an error and return null or -1.
 */
package app.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import co.belrabex.facedetection.Detectors.NDPDetector;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FaceDetector {

    /**
     * Shared by every call; null until loadDetector finishes, and replaced on each reload.
     */
    public static NDPDetector detector;

    public FaceDetector() {
    }

    public static ArrayList detectFaces(Bitmap bitmap) {
        if (detector != null) {
            // A null bitmap or a JSONException leaves this null, so callers get null then as well
            // as when no detector is loaded.
            Object detectedFaces = null;
            try {
                if (bitmap != null)
                    detectedFaces = NDPDetector.a(new JSONArray(
                            detector.detectFacesBitmap(bitmap)),
                            bitmap.getWidth(), bitmap.getHeight());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ((ArrayList) (detectedFaces));
        } else {
            Log.e("R2.a", "Detector not initialized");
            return null;
        }
    }

    public static int averageIntensity(byte[] face, int width, int height, int left,
            int right, int top, int bottom, boolean isFace) {
        Log.i("touchh", left + "," + right + "," + top + "," + bottom);
        if (detector != null) {
            int avg = -1;
            if (!isFace) {
                avg = detector.getAverageIntensity(face, width, height, left,
                        right, top, bottom, isFace);
            } else {
                // Sample only the central half of the face box
                int midX = Math.round(right / 2F + left / 2F);
                // With left 100, right 300, top 50, bottom 250, the centre is (200, 150) and both
                // offsets are 50, so the sampled box runs 150 to 250 across and 100 to 200 down.
                int midY = Math.round(bottom / 2F + top / 2F);
                int midW = Math.round((right - left) / 4F);
                int midH = Math.round((bottom - top) / 4F);
                avg = detector.getAverageIntensity(face, width, height, midX
                        - midW, midX + midW, midY - midH, midY + midH, isFace);
            }
            return avg;
        } else {
            Log.e("R2.a", "Detector not initialized");
            return -1;
        }
    }

    public static void loadDetector(Context context) {
        if (detector != null) {
            // The old model is released and the field cleared before the context check, so a null
            // context leaves no detector loaded.
            detector.releaseModel(0L);
            detector = null;
        }
        NDPDetector loaded = new NDPDetector();
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }
        Log.d("co.belrabex.facedetection.Detectors.NDPDetector", String.format("Beginning load of %s...", "ndp-detector"));
        // The native library is loaded before loadModel, and the field is set only after loadModel
        // returns.
        NDPDetector.loadNativeLibrary(context, "ndp-detector");
        String cameraId = null;
        loaded.loadModel(context.getResources().getAssets(), cameraId, 640,
                480, 20, 11);
        detector = loaded;

        try {
            (new File("/sdcard/saved/")).mkdirs();
        } catch (Exception e) {
            Log.d("co.belrabex.facedetection.Detectors.NDPDetector",
                    e.getMessage());
        }
    }
}
