/*
 * Carries out one of four camera actions chosen by kind, each reading the engine through the
 * handler thread's weak reference, so an action returns early or fails and is logged once the
 * engine has been collected. Kind 0 releases the camera. Kind 1 opens it and rebuilds texture
 * coordinates. Kind 2 toggles between camera ids 0 and 1. Any other kind sets up the view. Kinds 1
 * and 2 end by posting the setup action on the main-thread handler.
 */
package app.camera.handler;

import app.camera.core.CameraEventListener;
import app.camera.core.EngineCommand;
import app.camera.core.Logger2;
import app.camera.util.FrameConverter;
import app.camera.util.SensorRotation;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import co.belrabex.hvcamera.HVMagicView;

import java.nio.FloatBuffer;

import camera.control.Camera1Controller;

/**
 * Runs the release, start-preview, switch-camera and setup actions of the camera handler thread.
 */
public final class CameraActionRunnable implements Runnable {
    public final int kind;
    public final CameraHandlerThread cameraHandler;

    public CameraActionRunnable(CameraHandlerThread cameraHandlerThread, int kind) {
        this.kind = kind;
        this.cameraHandler = cameraHandlerThread;
    }

    @Override
    public final void run() {
        Camera1Engine engine;
        Camera1Controller controller;
        CameraHandlerThread cameraHandlerThread = this.cameraHandler;
        switch (this.kind) {
            case 0:
                try {
                    engine = (Camera1Engine) cameraHandlerThread.cameraRef.get();
                    controller = (Camera1Controller) cameraHandlerThread.cameraEngineRef.get();
                    // Pending main-thread callbacks, such as a queued setup, are dropped first so
                    // none runs against a camera being released.
                    cameraHandlerThread.mainHandler.removeCallbacksAndMessages(null);
                    if (engine != null) {
                        engine.magicView.removeCallbacks(null);
                    }
                    // A null controller throws here, and the catch below only logs it.
                    controller.release();
                    return;
                } catch (Exception e) {
                    Log.e("E3.j", e.getMessage());
                    return;
                }
            case 1:
                engine = (Camera1Engine) cameraHandlerThread.cameraRef.get();
                controller = (Camera1Controller) cameraHandlerThread.cameraEngineRef.get();
                Handler handler = cameraHandlerThread.mainHandler;
                // Drops a setup action still queued from an earlier open before a new one is
                // posted.
                handler.removeCallbacksAndMessages(null);
                if (engine != null) {
                    if (controller == null) {
                        return;
                    }
                    try {
                        controller.openCamera();
                        // openCamera can leave camera null; in that case nothing more is done and
                        // setup is not posted.
                        if (controller.camera == null) {
                            return;
                        }
                        boolean frontFacing = controller.isFrontFacing();
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(controller.cameraId, cameraInfo);
                        // Texture coordinates follow the sensor orientation, with the facing
                        // passed as one flag and its negation as the other; for example, a front
                        // camera passes true, then false.
                        float[] coords = FrameConverter.textureCoords(SensorRotation.fromInt(cameraInfo.orientation), frontFacing, !frontFacing);
                        FloatBuffer floatBuffer = engine.textureBuffer;
                        floatBuffer.clear();
                        // Rewinding to position 0 lets the renderer read the new coordinates from
                        // the start.
                        floatBuffer.put(coords).position(0);
                        handler.post(cameraHandlerThread.setupTask);
                        return;
                    } catch (Exception e) {
                        Log.e("E3.j", e.getMessage());
                        return;
                    }
                }
                return;
            case 2:
                engine = (Camera1Engine) cameraHandlerThread.cameraRef.get();
                controller = (Camera1Controller) cameraHandlerThread.cameraEngineRef.get();
                Handler handler2 = cameraHandlerThread.mainHandler;
                handler2.removeCallbacksAndMessages(null);
                if (engine != null) {
                    if (controller == null) {
                        return;
                    }
                    try {
                        engine.magicView.removeCallbacks(null);
                        controller.release();
                        Logger2.log("CameraEngine1", "switchCamera() called");
                        controller.release();
                        // Toggles the id: 0 becomes 1, and any other id, including 1, becomes 0.
                        if (controller.cameraId == 0) {
                            controller.cameraId = 1;
                        } else {
                            controller.cameraId = 0;
                        }
                        controller.openCamera();
                        Camera camera = controller.camera;
                        // Preview starts only if the camera opened, but setup is posted and the
                        // flip listener is told either way.
                        if (camera != null) {
                            camera.startPreview();
                            controller.camera.cancelAutoFocus();
                        }
                        handler2.post(cameraHandlerThread.setupTask);
                        CameraEventListener cameraEventListener = HVMagicView.r;
                        if (cameraEventListener != null) {
                            cameraEventListener.onCameraFlipCallback();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        Log.e("E3.j", e.getMessage());
                        return;
                    }
                }
                return;
            default:
                try {
                    // A collected engine makes the next line throw, which the catch logs.
                    Camera1Engine camera1Engine = (Camera1Engine) cameraHandlerThread.cameraRef.get();
                    Log.i("camera", "setup called");
                    HVMagicView magicView = camera1Engine.magicView;
                    magicView.removeCallbacks(null);
                    magicView.b(new EngineCommand(3, camera1Engine));
                    // Stored settings are applied only once the engine reports ready; otherwise
                    // only the layouts are refreshed.
                    if (camera1Engine.engineReady) {
                        camera1Engine.applySettings(CameraEngine.settings);
                    }
                    camera1Engine.magicView.requestLayout();
                    // The view class's static s view, when set, is also asked to lay out again.
                    View view = HVMagicView.s;
                    if (view != null) {
                        view.requestLayout();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("E3.j", e.getMessage());
                    return;
                }
        }
    }
}
