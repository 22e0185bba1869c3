/*
 * Runnable that performs one of three camera actions on a Camera1Controller, chosen by the kind
 * fixed at construction: cancel an auto-focus cycle and finish it, take a JPEG picture, or report
 * the controller's current flash mode to the listener held statically in HVMagicView. Failures in
 * the picture and flash branches are logged instead of thrown, so run does not propagate
 * exceptions from those two branches.
 */
package camera.control;

import common.CameraEventListener;
import common.Logger2;

import android.os.Build;

import co.belrabex.hvcamera.HVMagicView;

public final class CameraTask implements Runnable {
    /**
     * 0 selects the focus branch and 1 the picture branch; any other value falls through to the
     * flash-report branch.
     */
    public final int kind;
    public final Camera1Controller engine;

    public CameraTask(Camera1Controller engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final void run() {
        Camera1Controller engine = this.engine;
        String mode;
        switch(this.kind) {
            case 0:
                // Models in either skip set get no cancelAutoFocus call, but finishAutoFocus below
                // still runs for every device.
                if (!Camera1Controller.SKIP_FOCUS.contains(Build.MODEL) && !Camera1Controller.SKIP_FOCUS_CANCEL.contains(Build.MODEL)) {
                    engine.camera.cancelAutoFocus();
                }

                engine.finishAutoFocus();
                break;
            case 1:
                Logger2.debug("D3.j", "isScreenFlashSet() called");

                try {
                    // Passes the controller's shutter and JPEG callbacks with no raw callback, so
                    // the captured image arrives through jpegCallback.
                    engine.camera.takePicture(engine.shutterCallback, null, engine.jpegCallback);
                } catch (Exception e) {
                    Logger2.error("CameraEngine1", "takePictureInternal: " + e.getMessage());

                    // Nested try, so an exception thrown by the listener while reporting the
                    // failure is logged rather than escaping run.
                    try {
                        CameraEventListener listener = HVMagicView.r;
                        if (listener != null) {
                            listener.onPictureFailed();
                        }
                    } catch (Exception e1) {
                        Logger2.error("CameraEngine1", "takePictureInternal: " + e1.getMessage());
                    }
                }
                break;
            default:
                try {
                    if (HVMagicView.r != null) {
                        mode = Camera1Controller.flashMode;
                        if (mode == null) {
                            HVMagicView.r.onFlashNull();
                        } else {
                            // Standard string-switch form: the hash picks a case and equals
                            // confirms it; a mode that matches none of the four strings reaches no
                            // callback, and run simply ends.
                            switch(mode.hashCode()) {
                                case 3551:
                                    if (mode.equals("on")) {
                                        HVMagicView.r.onFlashOn();
                                        return;
                                    }
                                    break;
                                case 109935:
                                    if (mode.equals("off")) {
                                        HVMagicView.r.onFlashOff();
                                        return;
                                    }
                                    break;
                                case 3005871:
                                    if (mode.equals("auto")) {
                                        HVMagicView.r.onFlashAuto();
                                        return;
                                    }
                                    break;
                                case 110547964:
                                    if (mode.equals("torch")) {
                                        HVMagicView.r.onFlashTorchOn();
                                        return;
                                    }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(engine.tag, "updateCamHostFlashMode() :" + e.getMessage());
                }
        }

    }
}
