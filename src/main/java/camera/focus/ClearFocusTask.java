/*
 * Clears any focus and metering regions on the camera backend that CameraCompat.useCamera2
 * selects, then hands control back to the shared engine object, but only when mode is 0. The
 * engine's clearing flag is held true for the duration. Then busy is reset, the engine's callback
 * fires and pending what-0 messages are removed from engine.handler, so callers learn the clear
 * has finished through that callback. Camera failures inside the try blocks are logged and
 * swallowed, so the engine reset still runs when camera calls fail.
 */
package camera.focus;

import common.Logger2;
import common.ResultCallback;

import camera.control.Camera1Controller;
import camera.control.Camera2Controller;
import camera.control.CameraCompat;

import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

public final class ClearFocusTask implements Runnable
{
    /**
     * Selects the branch in run; only 0 does camera work.
     */
    public final int mode;
    public final FragmentUtils engine;

    public ClearFocusTask(FragmentUtils controller, int mode)
    {
        this.mode = mode;
        this.engine = controller;
    }

    @Override
    public final void run()
    {
        FragmentUtils engine = this.engine;
        // Mode 0 clears focus and metering regions; any other mode only resets the clearing flag.
        switch (this.mode)
        {
            case 0:
                // Stays true until the end of the mode-0 branch, so code reading it sees a clear
                // in progress.
                engine.clearing = true;
                float value = CameraCompat.value;
                Logger2.log("D3.j", "clearEvent() called with: o = [" + null + "]");
                if (CameraCompat.useCamera2)
                {
                    Camera2Controller camera2 = Camera2Controller.getInstance();
                    // Dereferences the singleton outside the try, so a null instance throws
                    // NullPointerException out of run instead of being logged.
                    camera2.getClass();
                    try
                    {
                        // Overwrites the controller's own array in place, so every holder of that
                        // array sees both coordinates as -1.
                        float[] focusPoint = camera2.focusPoint;
                        focusPoint[0] = -1.0f;
                        focusPoint[1] = -1.0f;
                        CameraCharacteristics characteristics = camera2.cameraManager.getCameraCharacteristics(camera2.cameraId);
                        // AF regions are cleared only when the device reports at least one; a
                        // missing characteristic makes intValue throw, which the catch below logs.
                        if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0)
                        {
                            camera2.requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
                        }
                        else
                        {
                            Logger2.warn("D3.i", "No focusing supported");
                        }
                        if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0)
                        {
                            camera2.requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
                        }
                        else
                        {
                            Logger2.warn("D3.i", "No metering supported");
                        }
                        // In Camera2, trigger value 2 is cancel: one single capture stops any
                        // running autofocus scan before the repeating request changes.
                        camera2.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
                        camera2.captureSession.capture(camera2.requestBuilder.build(), camera2.captureCallback, camera2.backgroundHandler);
                        // The trigger returns to 0 (idle) before the repeating request is built,
                        // otherwise every repeated frame would carry the cancel; mode 4 is
                        // continuous-picture autofocus.
                        camera2.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                        camera2.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
                        CaptureRequest request = camera2.requestBuilder.build();
                        camera2.repeatingRequest = request;
                        camera2.captureSession.setRepeatingRequest(request, camera2.captureCallback, camera2.backgroundHandler);
                    }
                    catch (Exception e)
                    {
                        // Any failure above, including in capture or setRepeatingRequest, is only
                        // logged; execution continues to the engine reset.
                        Logger2.log("D3.i", e.getMessage());
                    }
                }
                else
                {
                    Camera1Controller camera1 = Camera1Controller.getInstance();
                    camera1.getClass();
                    try
                    {
                        Camera camera = camera1.camera;
                        // With no open camera nothing is changed, but the engine still resets
                        // below.
                        if (camera != null)
                        {
                            Camera.Parameters parameters = null;
                            try
                            {
                                // If cancelAutoFocus or getParameters throws, parameters stays
                                // null and all area and mode changes are skipped.
                                camera.cancelAutoFocus();
                                parameters = camera1.camera.getParameters();
                            }
                            catch (Throwable e)
                            {
                                Logger2.warn("CameraEngine1", "clearEvent: " + e.getMessage());
                            }
                            if (parameters != null)
                            {
                                // Each area list is cleared only if the device supports at least
                                // one area of that kind.
                                if (parameters.getMaxNumMeteringAreas() > 0)
                                {
                                    parameters.setMeteringAreas(null);
                                }
                                if (parameters.getMaxNumFocusAreas() > 0)
                                {
                                    parameters.setFocusAreas(null);
                                }
                                // Restores the controller's stored focus mode; null leaves the
                                // current mode as it is.
                                String focusMode = camera1.focusMode;
                                if (focusMode != null)
                                {
                                    parameters.setFocusMode(focusMode);
                                }
                                try
                                {
                                    // Autofocus is cancelled a second time right before the
                                    // parameters are applied.
                                    camera1.camera.cancelAutoFocus();
                                    camera1.camera.setParameters(parameters);
                                }
                                catch (Exception e)
                                {
                                    Logger2.warn("CameraEngine1", "clearEvent: " + e.getMessage());
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Logger2.warn("CameraEngine1", "clearEvent: " + e.getMessage());
                    }
                }
                // Reached after either backend, whether or not the camera calls succeeded.
                engine.busy = false;
                ResultCallback sensorCallback = engine.callback;
                if (sensorCallback != null)
                {
                    // Runs while clearing is still true; the flag drops only after the callback
                    // returns.
                    sensorCallback.onSensorCallback();
                }
                engine.clearing = false;
                // Drops queued what-0 messages on the engine's handler so none runs after this
                // clear.
                engine.handler.removeMessages(0);
                return;
            default:
                // Other modes touch no camera and only end a clearing state.
                engine.clearing = false;
                return;
        }
    }
}
