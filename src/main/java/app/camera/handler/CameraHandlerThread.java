/*
 * Owns a background looper thread plus a main-thread handler, and builds the four camera actions
 * (release, start preview, switch, setup) for either the Camera1 or the Camera2 stack. Both
 * constructors hold the engine and controller only weakly, so queued actions do not keep them
 * alive and have to cope with null.
 */
package app.camera.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;

import camera.control.Camera2Controller;
import camera.control.Camera1Controller;

/**
 * Handler Thread class to sync camera events
 */
public final class CameraHandlerThread extends HandlerThread {
    public final Handler mainHandler;

    public final WeakReference cameraRef;

    public final WeakReference cameraEngineRef;

    public final Handler workerHandler;
    public final Runnable releaseTask;
    public final Runnable startPreviewTask;
    public final Runnable switchCameraTask;
    public final Runnable setupTask;

    public CameraHandlerThread(Camera1Engine camera1Engine, Camera1Controller camera1Controller) {
        super("CameraHandler");
        this.releaseTask = new CameraActionRunnable(this, 0);
        this.startPreviewTask = new CameraActionRunnable(this, 1);
        this.switchCameraTask = new CameraActionRunnable(this, 2);
        this.setupTask = new CameraActionRunnable(this, 3);
        this.cameraRef = new WeakReference<>(camera1Engine);
        this.cameraEngineRef = new WeakReference<>(camera1Controller);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running, so this order has to stay.
        start();
        this.workerHandler = new Handler(getLooper());
        // The open and switch actions post setupTask here, so the view work runs on the main
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public CameraHandlerThread(Camera2Engine camera2Engine, Camera2Controller camera2Controller) {
        super("CameraHandler");
        this.releaseTask = new EngineTask(this, 0);
        this.startPreviewTask = new EngineTask(this, 1);
        this.switchCameraTask = new EngineTask(this, 2);
        this.setupTask = new EngineTask(this, 3);
        this.cameraRef = new WeakReference<>(camera2Engine);
        this.cameraEngineRef = new WeakReference<>(camera2Controller);
        start();
        this.workerHandler = new Handler(getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
}
