/*
 * Auto-focus callback that ends a pending focus cycle once: it cancels the stored scheduled future
 * and tells the controller to finish auto-focus only if that cancellation succeeds.
 */
package camera.control;

import android.hardware.Camera;

import java.util.concurrent.ScheduledFuture;

public final class AutoFocusCanceller implements Camera.AutoFocusCallback {
    public final ScheduledFuture autoFocusFuture;
    public final Camera1Controller engine;

    public AutoFocusCanceller(Camera1Controller engine, ScheduledFuture autoFocusFuture) {
        this.engine = engine;
        this.autoFocusFuture = autoFocusFuture;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // cancel returns false when the future has already run or was cancelled, so
        // finishAutoFocus is not repeated from here.
        if (this.autoFocusFuture.cancel(false)) {
            this.engine.finishAutoFocus();
        }

    }
}
