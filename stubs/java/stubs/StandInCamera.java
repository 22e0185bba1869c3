package stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * STAND-IN for the device's camera, which can't be had here. A Robolectric shadow of
 * {@link Camera} (registered in robolectric.properties): while the preview runs, it turns the
 * pixels of an image file into NV21 preview frames of the camera's preview size, the image
 * centred on white, and hands one to the preview callback every 100 ms on the main thread, as a
 * camera pointed at that image would. The image: system property {@value #IMAGE_PROPERTY} (a
 * path), which {@link #show(File)} sets. With no image set, no frames come. It is a device with
 * two cameras, 0 facing back and 1 facing front; both see the same image. A picture
 * (takePicture) is the image the same way, at the preview size, as a JPEG handed to the JPEG
 * callback on the main thread; the preview stops for it, as a camera's does. Its flash is lit as
 * the app last set it ({@link #flashMode()}) until the camera is released.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    public static final String IMAGE_PROPERTY = "standin.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    @RealObject
    private Camera camera;
    private volatile Thread feeder;
    private static volatile String flashMode;

    /** The flash mode the app last set on an open camera ("on", "torch", "off"...), null once released. */
    public static String flashMode() {
        return flashMode;
    }

    /** Points the camera at [image] (PNG, JPEG, ...). */
    public static void show(File image) {
        System.setProperty(IMAGE_PROPERTY, image.getAbsolutePath());
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        Handler mainThread = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> feedFrames(mainThread), "StandInCamera");
        thread.setDaemon(true);
        feeder = thread;
        thread.start();
    }

    @Implementation
    @Override
    protected void stopPreview() {
        feeder = null;
        super.stopPreview();
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashMode = parameters.getFlashMode();
    }

    @Implementation
    @Override
    protected void release() {
        flashMode = null;
        feeder = null;
        super.release();
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = cameraId == 1 ? 270 : 90;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        String path = System.getProperty(IMAGE_PROPERTY);
        Camera.Size size = camera.getParameters().getPreviewSize();
        super.stopPreview();
        feeder = null;
        byte[] picture = path == null ? null : toJpeg(new File(path), size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(picture, camera);
        });
    }

    private void feedFrames(Handler mainThread) {
        String shownPath = null;
        byte[] frame = null;
        while (feeder == Thread.currentThread()) {
            String path = System.getProperty(IMAGE_PROPERTY);
            if (path != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                if (!path.equals(shownPath)) {
                    frame = toNv21(new File(path), size.width, size.height);
                    shownPath = path;
                }
                byte[] next = frame;
                mainThread.post(() -> {
                    if (isPreviewing() && !isReleased()) invokePreviewCallback(next.clone());
                });
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The image scaled to fit width x height on white, as a JPEG. */
    static byte[] toJpeg(File imageFile, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(view(imageFile, width, height), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in camera can't write a JPEG", e);
        }
        return out.toByteArray();
    }

    /** The image scaled to fit width x height on white, as an NV21 frame (grey: chroma at 128). */
    static byte[] toNv21(File imageFile, int width, int height) {
        BufferedImage view = view(imageFile, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = view.getRGB(x, y);
                int luma = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
                nv21[y * width + x] = (byte) luma;
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    private static BufferedImage view(File imageFile, int width, int height) {
        BufferedImage image;
        try {
            image = ImageIO.read(imageFile);
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in camera can't read " + imageFile, e);
        }
        if (image == null) throw new IllegalStateException("not an image: " + imageFile);
        BufferedImage view = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = view.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = (int) (image.getWidth() * scale);
        int h = (int) (image.getHeight() * scale);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        graphics.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        graphics.dispose();
        return view;
    }
}
