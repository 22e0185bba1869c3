/*
 * Kind picks the engine type: 0 treats the target as a Camera1Engine and any other kind as a
 * Camera2Engine, and either way c() is called on its magicView. A kind that does not match the
 * target's class throws ClassCastException on the first frame.
 */
package app.camera.handler;

import android.graphics.SurfaceTexture;

/**
 * Forwards each new camera frame to the engine's view.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final int kind;
    public final CameraEngine target;

    public FrameAvailableListener(CameraEngine cameraEngine, int kind) {
        this.kind = kind;
        this.target = cameraEngine;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                ((Camera1Engine) this.target).magicView.c();
                return;
            default:
                ((Camera2Engine) this.target).magicView.c();
                return;
        }
    }
}
