package co.belrabex.facedetection.Detectors;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * STAND-IN for the capture SDK's native face detector (NDP, a model run by a native library that
 * can't be had). It keeps the detector's calls: load/release the model, detect faces in a bitmap
 * (a JSON array of boxes) and read the boxes back. What it finds is plain: the one region of the
 * picture darker than its light background, as a box [left, top, right, bottom] in pixels, when
 * that region covers at least 2% of the picture; nothing otherwise. A camera pointed at a face on
 * a light wall sees the face there.
 * The real detector runs in a native library (ndp-detector) that app.facedetect.FaceDetector loads
 * before the model. This stand-in runs no native code, so loading the library
 * ({@link #loadNativeLibrary}) only marks it loaded; as with the native library, the model can't
 * be loaded before it.
 */
public class NDPDetector {
    /** A pixel this dark or darker (luma, 0-255) belongs to the foreground. */
    private static final int FOREGROUND_LUMA = 200;
    private static final double MIN_AREA = 0.02;
    private static final Set<String> LIBRARIES = ConcurrentHashMap.newKeySet();
    private boolean loaded;

    /** Stands in for loading the detector's native library: there is none, so it is marked loaded. */
    public static void loadNativeLibrary(Context context, String name) {
        LIBRARIES.add(name);
    }

    public void loadModel(AssetManager assets, String cameraId, int width, int height, int minFaceSize, int threads) {
        if (!LIBRARIES.contains("ndp-detector")) {
            throw new UnsatisfiedLinkError("ndp-detector is not loaded");
        }
        loaded = true;
    }

    public void releaseModel(long handle) {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The faces in the bitmap: a JSON array of [left, top, right, bottom] boxes. */
    public String detectFacesBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luma = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
                if (luma > FOREGROUND_LUMA) continue;
                count++;
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
        }
        JSONArray faces = new JSONArray();
        if (count >= MIN_AREA * width * height) {
            faces.put(new JSONArray().put(left).put(top).put(right + 1).put(bottom + 1));
        }
        return faces.toString();
    }

    /**
     * The mean luma (0-255) of the box [left, right) x [top, bottom) of an NV21 or luma frame of
     * width x height, kept inside the frame; -1 when the box holds no pixel.
     */
    public int getAverageIntensity(byte[] frame, int width, int height, int left, int right, int top, int bottom, boolean isFace) {
        long sum = 0;
        int count = 0;
        for (int y = Math.max(0, top); y < Math.min(height, bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(width, right); x++) {
                sum += frame[y * width + x] & 0xFF;
                count++;
            }
        }
        return count == 0 ? -1 : (int) (sum / count);
    }

    /** The boxes of detectFacesBitmap's answer, kept inside a width x height picture. */
    public static ArrayList<Rect> a(JSONArray faces, int width, int height) throws JSONException {
        ArrayList<Rect> boxes = new ArrayList<>();
        for (int i = 0; i < faces.length(); i++) {
            JSONArray box = faces.getJSONArray(i);
            boxes.add(new Rect(Math.max(0, box.getInt(0)), Math.max(0, box.getInt(1)),
                    Math.min(width, box.getInt(2)), Math.min(height, box.getInt(3))));
        }
        return boxes;
    }
}
