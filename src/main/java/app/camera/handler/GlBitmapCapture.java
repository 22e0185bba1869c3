/*
 * Renders a bitmap off screen with the engine's renderer and saves the result, using the Camera1
 * engine when kind is 0 and the Camera2 engine otherwise. Both branches draw the bitmap with the
 * mirror flags into a framebuffer backed by a new texture of the bitmap's size, then read the
 * pixels back into a new bitmap. They then free the GL objects, restore the on-screen viewport and
 * renderer size, and hand the bitmap to BitmapSaveTask. Every step issues GL calls, so it must run
 * on the thread holding the engine's GL context.
 */
package app.camera.handler;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.AsyncTask;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.camera.render.DisplayRenderer;
import app.camera.util.BitmapSaveTask;
import app.camera.util.FrameConverter;
import app.camera.util.SensorRotation;

import camera.control.Camera1Controller;

/**
 * Draws a bitmap through the engine's renderer into an off-screen framebuffer,
 * reads the pixels back and saves the result to a file.
 */
public final class GlBitmapCapture implements Runnable {
    public final int kind;
    public final Bitmap bitmap;
    public final CameraEngine renderer;
    public final File file;
    public final int quality;
    public final boolean mirrorX;
    public final boolean mirrorY;

    public GlBitmapCapture(CameraEngine cameraEngine, Bitmap bitmap, boolean mirrorX, boolean mirrorY, File file, int quality, int kind) {
        this.kind = kind;
        this.renderer = cameraEngine;
        this.bitmap = bitmap;
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        this.file = file;
        this.quality = quality;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Camera1Engine camera1Engine = (Camera1Engine) this.renderer;
                Bitmap bitmap = this.bitmap;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] framebuffer = new int[1];
                int[] texture = new int[1];
                GLES20.glGenFramebuffers(1, framebuffer, 0);
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                // Allocates the target texture at the bitmap's size with no initial pixels; the
                // draw below fills it.
                GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10240, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10241, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10242, 33071.0f);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10243, 33071.0f);
                // With the texture attached, binding this framebuffer sends the draw into the
                // texture instead of the screen.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, 3553, texture[0], 0);
                // Viewport and renderer size switch to the bitmap's size here and switch back
                // after the read, so later on-screen frames keep the surface and image sizes.
                GLES20.glViewport(0, 0, width, height);
                camera1Engine.renderer.setSize(width, height);
                DisplayRenderer displayRenderer = camera1Engine.renderer;
                int imageWidth = camera1Engine.imageWidth;
                int imageHeight = camera1Engine.imageHeight;
                displayRenderer.imageWidth = imageWidth;
                displayRenderer.imageHeight = imageHeight;
                // The bitmap is uploaded as its own texture, which is deleted again after the
                // read.
                int sourceTexture = FrameConverter.loadTexture(bitmap);
                camera1Engine.renderer.draw(sourceTexture, this.mirrorX, this.mirrorY);
                IntBuffer intBuffer = camera1Engine.pixelBuffer;
                if (intBuffer != null) {
                    intBuffer.clear();
                }
                IntBuffer intBuffer2 = camera1Engine.pixelBuffer;
                // The pixel buffer lives on the engine and is reused. It is replaced only when
                // missing or smaller than one int per pixel; for example, a 1080 by 1920 bitmap
                // needs 2,073,600 ints, so a larger buffer from an earlier capture stays.
                if (intBuffer2 == null || intBuffer2.capacity() < height * width) {
                    camera1Engine.pixelBuffer = IntBuffer.allocate(height * width);
                }
                GLES20.glReadPixels(0, 0, width, height, 6408, 5121, camera1Engine.pixelBuffer);
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Wrapping the backing array gives a buffer at position 0, since
                // copyPixelsFromBuffer reads from the buffer's current position;
                // IntBuffer.allocate makes a heap buffer, so array() is available.
                result.copyPixelsFromBuffer(IntBuffer.wrap(camera1Engine.pixelBuffer.array()));
                // Only the Camera1 path resets the live texture coordinates, and only while a
                // camera is open, from that camera's sensor orientation with the flags fixed at
                // true and false.
                if (Camera1Controller.getInstance().camera != null) {
                    Camera1Controller controller = Camera1Controller.getInstance();
                    controller.getClass();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(controller.cameraId, cameraInfo);
                    float[] coords = FrameConverter.textureCoords(SensorRotation.fromInt(cameraInfo.orientation), true, false);
                    FloatBuffer floatBuffer = camera1Engine.textureBuffer;
                    floatBuffer.clear();
                    floatBuffer.put(coords).position(0);
                }
                // Frees the uploaded bitmap texture, the framebuffer and its target texture; none
                // are kept between captures.
                GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer[0]}, 0);
                GLES20.glDeleteTextures(1, new int[]{texture[0]}, 0);
                GLES20.glViewport(0, 0, camera1Engine.surfaceWidth, camera1Engine.surfaceHeight);
                camera1Engine.renderer.setSize(camera1Engine.imageWidth, camera1Engine.imageHeight);
                // Saving runs on the shared AsyncTask thread pool, so writing the file happens off
                // this thread; the engine's saveCallback goes along with the file and quality.
                new BitmapSaveTask(this.file, camera1Engine.saveCallback, this.quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                return;
            default:
                Camera2Engine camera2Engine = (Camera2Engine) this.renderer;
                Bitmap bitmap2 = this.bitmap;
                int width2 = bitmap2.getWidth();
                int height2 = bitmap2.getHeight();
                int[] framebuffer2 = new int[1];
                int[] texture2 = new int[1];
                GLES20.glGenFramebuffers(1, framebuffer2, 0);
                GLES20.glGenTextures(1, texture2, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2[0]);
                GLES20.glTexImage2D(3553, 0, 6408, width2, height2, 0, 6408, 5121, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10240, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10241, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10242, 33071.0f);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10243, 33071.0f);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture2[0], 0);
                GLES20.glViewport(0, 0, width2, height2);
                camera2Engine.renderer.setSize(width2, height2);
                DisplayRenderer displayRenderer2 = camera2Engine.renderer;
                int imageWidth2 = camera2Engine.imageWidth;
                int imageHeight2 = camera2Engine.imageHeight;
                displayRenderer2.imageWidth = imageWidth2;
                displayRenderer2.imageHeight = imageHeight2;
                int sourceTexture2 = FrameConverter.loadTexture(bitmap2);
                camera2Engine.renderer.draw(sourceTexture2, this.mirrorX, this.mirrorY);
                IntBuffer intBuffer3 = camera2Engine.pixelBuffer;
                if (intBuffer3 != null) {
                    intBuffer3.clear();
                }
                IntBuffer intBuffer4 = camera2Engine.pixelBuffer;
                if (intBuffer4 == null || intBuffer4.capacity() < height2 * width2) {
                    camera2Engine.pixelBuffer = IntBuffer.allocate(height2 * width2);
                }
                // Same read and copy as the Camera1 branch, using the Camera2 engine's own pixel
                // buffer.
                GLES20.glReadPixels(0, 0, width2, height2, 6408, 5121, camera2Engine.pixelBuffer);
                Bitmap result2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                result2.copyPixelsFromBuffer(IntBuffer.wrap(camera2Engine.pixelBuffer.array()));
                GLES20.glDeleteTextures(1, new int[]{sourceTexture2}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer2[0]}, 0);
                GLES20.glDeleteTextures(1, new int[]{texture2[0]}, 0);
                GLES20.glViewport(0, 0, camera2Engine.surfaceWidth, camera2Engine.surfaceHeight);
                camera2Engine.renderer.setSize(camera2Engine.imageWidth, camera2Engine.imageHeight);
                // Unlike the Camera1 branch, texture coordinates are left alone, and glHelper is
                // passed to the save task.
                new BitmapSaveTask(this.file, camera2Engine.glHelper, this.quality).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result2);
                return;
        }
    }
}
