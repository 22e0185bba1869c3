/*
 * Holds a pending set of capture request options for one camera and the callback waiting for them
 * to take effect. setCaptureRequestOptions replaces the options under the lock and returns a
 * future. CaptureOptionsCallback and CaptureOptionsUpdater run that future's work on the executor,
 * and it ends in completeRequest. Each new request fails the callback still waiting, and the
 * camera-side work starts only while active is set.
 */
package app.callbacks;

import app.actions.ListenerAction;
import app.camera2.CameraControlCore;
import app.completer.ResultCallback;
import app.dispatch.IndexedAction;
import app.executor.CameraExecutor;
import app.future.ListenableResult;
import app.futureutils.FutureWrappers;
import app.support.FutureAdapter;
import app.task.CameraException;
import app.task.OptionsBuilder;

import androidx.camera.core.impl.S_2;

import java.util.Set;

public final class Camera2InteropControl {
    public final CameraControlCore camera;
    public ResultCallback completer;
    public final CameraExecutor executor;
    /**
     * Set whenever a request arrives and cleared once it has been passed on to the camera, so it
     * stays true while active is false.
     */
    public boolean pendingUpdate = false;
    public boolean active = false;
    public final Object lock = new Object();

    public OptionsBuilder options = new OptionsBuilder(1);

    public Camera2InteropControl(CameraControlCore camera, CameraExecutor executor) {
        this.camera = camera;
        this.executor = executor;
    }

    public final ListenableResult setCaptureRequestOptions(CaptureRequestConfig captureRequestConfig) {
        synchronized (this.lock) {
            this.options = new OptionsBuilder(1);
        }
        synchronized (this.lock) {
            OptionsBuilder optionsBuilder = this.options;
            optionsBuilder.getClass();
            S_2 priority = S_2.OPTIONAL;
            // Every option of the given config is copied with OPTIONAL priority into the builder
            // created just above, so options from earlier calls do not carry over.
            for (androidx.camera.core.impl.c_2 option : (Set<androidx.camera.core.impl.c_2>) captureRequestConfig.d()) {
                optionsBuilder.bundle.x(option, priority, captureRequestConfig.c(option));
            }
        }
        return FutureWrappers.wrap(FutureAdapter.create(new CaptureOptionsCallback(this, 1)));
    }

    public final void completeRequest(ResultCallback resultCallback) {
        this.pendingUpdate = true;
        CameraException cameraException = new CameraException("Camera2CameraControl was updated with new options.");
        ResultCallback previousCallback = this.completer;
        if (previousCallback != null) {
            previousCallback.onFailure(cameraException);
            this.completer = null;
        }
        this.completer = resultCallback;
        if (this.active) {
            CameraControlCore camera = this.camera;
            camera.getClass();
            FutureWrappers.wrap(FutureAdapter.create(new IndexedAction(20, camera))).addListener(new ListenerAction(5, this), this.executor);
            this.pendingUpdate = false;
        }
    }
}
