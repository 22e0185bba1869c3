/*
 * Serves as the work behind a completer-backed future: attachCompleter queues a
 * CaptureOptionsUpdater on the control's executor and returns a name for the operation.
 */
package app.callbacks;

import app.completer.ResultCallback;
import app.completer.SurfaceRequestHandler;

/**
 * Hands an add, set or clear of capture request options over to the control's executor.
 */
public final class CaptureOptionsCallback implements SurfaceRequestHandler {
    public final int kind;
    public final Camera2InteropControl control;

    public CaptureOptionsCallback(Camera2InteropControl control, int kind) {
        this.kind = kind;
        this.control = control;
    }

    @Override
    public final Object attachCompleter(ResultCallback resultCallback) {
        // The kinds map crosswise. Kind 0 queues updater kind 1 and is named add, kind 1 queues
        // updater kind 0 and is named set, and any other kind queues updater kind 2 and is named
        // clear. Every updater kind calls completeRequest, so the kind only changes the returned
        // name.
        switch (this.kind) {
            case 0:
                {
                    Camera2InteropControl control = this.control;
                    control.getClass();
                    control.executor.execute(new CaptureOptionsUpdater(control, resultCallback, 1));
                    return "addCaptureRequestOptions";
                }
            case 1:
                {
                    Camera2InteropControl control = this.control;
                    control.getClass();
                    control.executor.execute(new CaptureOptionsUpdater(control, resultCallback, 0));
                    return "setCaptureRequestOptions";
                }
            default:
                {
                    Camera2InteropControl control = this.control;
                    control.getClass();
                    control.executor.execute(new CaptureOptionsUpdater(control, resultCallback, 2));
                    return "clearCaptureRequestOptions";
                }
        }
    }
}
