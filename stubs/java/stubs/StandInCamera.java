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
import java.nio.file.Files;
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
 * camera pointed at that image would; a picture it takes is that image as JPEG. The image: system
 * property {@value #IMAGE_PROPERTY} (a path), which {@link #show(File)} sets. With no image set, no
 * frames come and no picture can be taken.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    public static final String IMAGE_PROPERTY = "standin.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    @RealObject
    private Camera camera;
    private volatile Thread feeder;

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
    protected void release() {
        feeder = null;
        super.release();
    }

    /**
     * Takes a picture as a camera pointed at the image would: the preview stops for it (as on a
     * device, startPreview brings it back), then, on the main thread, the shutter callback runs and
     * the JPEG callback gets the image as JPEG (a JPEG file's own bytes; another image encoded).
     * Like a device's camera, it fails when the preview is not running.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed: the preview is not running");
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) throw new RuntimeException("takePicture failed: the stand-in camera shows no image");
        byte[] picture = toJpeg(new File(path));
        stopPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture, camera);
        });
    }

    /** The image file's content as JPEG. */
    static byte[] toJpeg(File imageFile) {
        try {
            byte[] bytes = Files.readAllBytes(imageFile.toPath());
            if (bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8) return bytes;
            BufferedImage image = ImageIO.read(imageFile);
            if (image == null) throw new IllegalStateException("not an image: " + imageFile);
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = rgb.createGraphics();
            graphics.drawImage(image, 0, 0, Color.WHITE, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in camera can't read " + imageFile, e);
        }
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

    /** The image scaled to fit width x height on white, as an NV21 frame (grey: chroma at 128). */
    static byte[] toNv21(File imageFile, int width, int height) {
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
}
