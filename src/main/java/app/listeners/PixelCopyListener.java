package app.listeners;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import co.belrabex.hyperkyc.h5_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the end of a pixel copy: either hands the bitmap to h5_2, or records success
 * and releases a waiting latch.
 */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final int kind;
    public final Object target;
    public final Object result;

    public PixelCopyListener(int kind, Object target, Object result) {
        this.kind = kind;
        this.target = target;
        this.result = result;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // Kind 0 expects an h5_2 target and a Bitmap result. Other kinds expect an AtomicBoolean
        // target and a CountDownLatch result.
        switch (kind) {
            case 0:
                h5_2.a((h5_2) target, (Bitmap) result, copyResult);
                return;
            // A copyResult of 0 is PixelCopy.SUCCESS. The flag is set before countDown, so a
            // thread released by the latch sees it.
            default:
                ((AtomicBoolean) target).set(copyResult == 0);
                ((CountDownLatch) result).countDown();
                return;
        }
    }
}
