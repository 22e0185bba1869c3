/*
 * Preview callback that turns each camera frame into a rotated copy for the listener. On the first
 * frame it reports readiness; then, if preview callbacks are still enabled, it rotates the frame
 * into the next of five cycling controller buffers. It passes that buffer, with dimensions,
 * orientation, rotation and a converted form, to onNewPreviewFrame, and finally returns the frame
 * array to the camera for reuse.
 */
package camera.control;

import common.CameraEventListener;
import common.Logger2;

import android.hardware.Camera;

import co.belrabex.hvcamera.HVMagicView;

import imaging.FrameConverter;

public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final Camera1Controller engine;

    public PreviewFrameCallback(Camera1Controller engine) {
        this.engine = engine;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        System.currentTimeMillis();
        Camera1Controller engine = this.engine;
        boolean firstFrameReported = engine.firstFrameReported;
        byte[][] buffers = engine.previewBuffers;
        if (!firstFrameReported) {
            CameraEventListener listener = HVMagicView.r;
            if (listener != null) {
                listener.onReady();
            }

            engine.firstFrameReported = true;
        }

        Logger2.debug("D3.j", "isSetPreviewCallback() called");

        // When the shared flag is cleared, the callback unregisters itself and returns before the
        // frame array is handed back to the camera.
        if (!CameraEngine.previewCallbackSet) {
            engine.setPreviewCallback(null);
            return;
        }

        if (data == null) {
            Logger2.debug("NPD", "WTF");
        } else {
            try {
                int width = engine.previewSize().width;
                int height = engine.previewSize().height;
                // Device orientation rounded to the nearest quarter turn
                int orientation = (engine.displayOrientation + 45) / 90 * 90 % 360;
                int rotation;
                if (CameraEngine.isFrontCamera()) {
                    // The front camera runs the other way: orientation 0 gives 630 % 360 = 270 and
                    // 90 gives 180, while the back camera gives 90 and 180.
                    rotation = (630 - orientation) % 360;
                } else {
                    rotation = (orientation + 90) % 360;
                }

                // A quarter-turn rotation swaps the reported width and height so they describe the
                // rotated frame.
                if (rotation == 90 || rotation == 270) {
                    width = engine.previewSize().height;
                    height = engine.previewSize().width;
                }

                // Cycles 0 to 4, so previewBuffers needs at least five entries;
                // rotatePreviewBuffer still receives the unswapped preview size.
                engine.bufferIndex = (engine.bufferIndex + 1) % 5;
                CameraEngine.rotatePreviewBuffer(engine.previewSize().width, engine.previewSize().height, rotation, data, buffers[engine.bufferIndex]);

                CameraEventListener listener = HVMagicView.r;
                if (listener != null) {
                    listener.onNewPreviewFrame(buffers[engine.bufferIndex], width, height, orientation, rotation, FrameConverter.convert(height, width, rotation, data));
                }
            } catch (Exception e) {
                String message = "getPreviewCallBack : " + e.getMessage();
                Logger2.error(engine.tag, message);
            }
        }

        Camera previewCamera = engine.camera;
        if (previewCamera != null) {
            previewCamera.addCallbackBuffer(data);
        }
    }
}
