package co.belrabex.hypersnapsdk.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.TimeUnit;

/**
 * Tells whether a selfie video is static (a still picture held to the camera): five frames spread
 * over the video are compared, and the video is static when no two neighbours differ by more than
 * 2 luma levels on average. The answer comes on a background thread; a video that can't be read
 * counts as not static.
 */
public class StaticVideoAnalyzer {
    private static final int SAMPLES = 5;
    private static final double MAX_STATIC_DIFFERENCE = 2.0;

    /** Receives the analysis' answer. */
    public interface VideoAnalysisCallback {
        void onAnalysisComplete(boolean isStaticVideo);
    }

    public void analyze(String videoPath, MediaMetadataRetriever retriever, VideoAnalysisCallback callback) {
        new Thread(() -> callback.onAnalysisComplete(isStatic(videoPath, retriever)), "StaticVideoAnalyzer").start();
    }

    private static boolean isStatic(String videoPath, MediaMetadataRetriever retriever) {
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = TimeUnit.MILLISECONDS.toMicros(duration == null ? 0 : Long.parseLong(duration));
            Bitmap previous = null;
            for (int i = 0; i < SAMPLES; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / SAMPLES, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) return false;
                if (previous != null && meanDifference(previous, frame) > MAX_STATIC_DIFFERENCE) return false;
                previous = frame;
            }
            return previous != null;
        } catch (RuntimeException e) {
            HVLogUtils.e("StaticVideoAnalyzer", "isStatic() " + videoPath + ": " + Utils.getErrorMessage(e), e);
            return false;
        }
    }

    private static double meanDifference(Bitmap a, Bitmap b) {
        int width = Math.min(a.getWidth(), b.getWidth()) / 8;
        int height = Math.min(a.getHeight(), b.getHeight()) / 8;
        if (width == 0 || height == 0) return 0;
        long sum = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum += Math.abs(luma(a.getPixel(x * 8, y * 8)) - luma(b.getPixel(x * 8, y * 8)));
            }
        }
        return (double) sum / (width * height);
    }

    private static int luma(int p) {
        return (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
    }
}
