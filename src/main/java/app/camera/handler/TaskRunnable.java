/*
 * Small runnable whose behaviour is chosen by kind. Kinds 0 and 1 both tell the view class's
 * static r listener, when set, that the layout changed. Kind 2 does nothing and backs the shared
 * NO_OP instance. Kind 3 loads EmojiSupport inside a trace section, and other kinds do nothing.
 */
package app.camera.handler;

import android.os.Trace;

import app.camera.core.CameraEventListener;
import app.emoji.EmojiSupport;
import app.trace.TraceSupport;

import co.belrabex.hvcamera.HVMagicView;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public static final TaskRunnable NO_OP = new TaskRunnable(2);

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    private final void noOpFirst() {
    }

    private final void noOpSecond() {
    }

    private final void noOpThird() {
    }

    private final void noOpFourth() {
    }

    private final void noOpFifth() {
    }

    private final void noOpSixth() {
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraEventListener cameraEventListener = HVMagicView.r;
                if (cameraEventListener != null) {
                    cameraEventListener.onLayoutChange();
                    return;
                }
                return;
            case 1:
                CameraEventListener cameraEventListener2 = HVMagicView.r;
                if (cameraEventListener2 != null) {
                    cameraEventListener2.onLayoutChange();
                    return;
                }
                return;
            case 2:
                return;
            case 3:
                try {
                    int flag = TraceSupport.flag;
                    // The section is closed in the finally block, so it ends even when loading
                    // throws; a trace section has to end on the thread that began it.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // Loading happens only when EmojiSupport already has an instance.
                    if (EmojiSupport.instance != null) {
                        EmojiSupport.get().load();
                    }
                    return;
                } finally {
                    Trace.endSection();
                }
            default:
                return;
        }
    }
}
