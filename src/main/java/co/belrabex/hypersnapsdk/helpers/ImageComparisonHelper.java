package co.belrabex.hypersnapsdk.helpers;

/**
 * Compares each camera frame with the one before it: a run of identical frames is what an injected
 * (replayed) picture gives, where a real camera's frames always differ a little.
 */
public class ImageComparisonHelper {
    private static ImageComparisonHelper instance;
    private byte[] previous;
    private int identicalRun;

    public static synchronized ImageComparisonHelper get() {
        if (instance == null) instance = new ImageComparisonHelper();
        return instance;
    }

    public synchronized void compareConsecutiveFrames(byte[] data, long length, int width, int height, boolean isRgbBytes) {
        if (data == null) return;
        int size = (int) Math.min(length, data.length);
        boolean identical = previous != null && previous.length == size;
        for (int i = 0; identical && i < size; i++) identical = previous[i] == data[i];
        identicalRun = identical ? identicalRun + 1 : 0;
        previous = java.util.Arrays.copyOf(data, size);
    }

    /** How many frames in a row were the same as the one before. */
    public synchronized int getIdenticalFrameRun() {
        return identicalRun;
    }

    public synchronized void destroy() {
        previous = null;
        identicalRun = 0;
    }
}
