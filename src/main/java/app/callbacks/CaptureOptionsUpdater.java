/*
 * Runnable that CaptureOptionsCallback puts on the control's executor to pass a waiting completer
 * to Camera2InteropControl.completeRequest.
 */
package app.callbacks;

import app.completer.ResultCallback;

public final class CaptureOptionsUpdater implements Runnable {
    public final int kind;
    public final ResultCallback completer;
    public final Camera2InteropControl control;

    public CaptureOptionsUpdater(Camera2InteropControl control, ResultCallback completer, int kind) {
        this.kind = kind;
        this.control = control;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // All three branches make the same call, so kind has no effect on what runs.
        switch (this.kind) {
            case 0:
                this.control.completeRequest(this.completer);
                return;
            case 1:
                this.control.completeRequest(this.completer);
                return;
            default:
                this.control.completeRequest(this.completer);
                return;
        }
    }
}
