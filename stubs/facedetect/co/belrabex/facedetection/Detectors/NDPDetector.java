package co.belrabex.facedetection.Detectors;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * STAND-IN for the capture SDK's native face detector (NDP, a model run by a native library that
 * can't be had). It keeps the detector's calls: load/release the model, detect faces in a bitmap
 * (a JSON array of boxes) and read the boxes back. What it finds is plain: the one region of the
 * picture darker than its light background, as a box [left, top, right, bottom] in pixels, when
 * that region covers at least 2% of the picture; nothing otherwise. A camera pointed at a face on
 * a light wall sees the face there.
 */
public class NDPDetector {
    /** A pixel this dark or darker (luma, 0-255) belongs to the foreground. */
    private static final int FOREGROUND_LUMA = 200;
    private static final double MIN_AREA = 0.02;
    private boolean loaded;

    public void loadModel(AssetManager assets, String cameraId, int width, int height, int minFaceSize, int threads) {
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
