/*
 * Meant to run on a worker thread: run performs every step in order, and each of its returns, and
 * its end, calls deliver once, which posts the callback to the main thread. The full picture is
 * written from the raw bytes before any decoding, so it stays on disk even when decoding,
 * detection or cropping fails later.
 */
package co.belrabex.hypersnapsdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import co.belrabex.hypersnapsdk.helpers.face.NPDFaceHelper;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saves a captured selfie off the main thread: the picture as taken (JPEG) at folder/fileName,
 * and the face found in it, cropped, next to it as "<name>_face.jpg". The callback then gets, on
 * the main thread, the crop's path and the index of the face cropped; a null path when no face
 * was found (or the picture couldn't be written), and cropFailed when the picture couldn't be
 * read back for cropping.
 */
public class SaveBitmapAsync implements Runnable {
    private static final String TAG = "SaveBitmapAsync";

    /** Where a saved selfie went. */
    public interface SaveCallBack {
        void onImageSaved(String path, List<Integer> faceIndexes, boolean cropFailed);
    }

    private final byte[] jpeg;
    private final Integer orientation;
    private final String folder;
    private final String fileName;
    private final SaveCallBack callback;

    public SaveBitmapAsync(byte[] jpeg, byte[] previewBytes, Bitmap previewBitmap, Integer orientation, String folder,
                           String fileName, HVFaceConfig faceConfig, String transactionId, SaveCallBack callback) {
        this.jpeg = jpeg;
        this.orientation = orientation;
        this.folder = folder;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        File full = new File(folder, fileName);
        try {
            write(full, jpeg);
        } catch (IOException e) {
            HVLogUtils.e(TAG, "run() could not write " + full + ": " + Utils.getErrorMessage(e), e);
            deliver(null, Collections.emptyList(), false);
            return;
        }
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture == null) {
            deliver(null, Collections.emptyList(), true);
            return;
        }
        // Only quarter turns that change the picture are applied: 90, 180, 270 or -90 rotate it,
        // while 0, 360 or 45 leave it as decoded. The rotation touches only this bitmap, not the
        // file already written, so the face coordinates and the crop are in the rotated frame.
        if (orientation != null && orientation % 90 == 0 && orientation % 360 != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(orientation);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), rotation, true);
        }
        List<Rect> faces = NPDFaceHelper.get().detect(picture);
        if (faces.isEmpty()) {
            deliver(null, Collections.emptyList(), false);
            return;
        }
        // Only the first face the detector returns is cropped, which is why the index list holds
        // just 0.
        Rect face = faces.get(0);
        // This takes the stem before the last dot, so "selfie.jpg" gives "selfie_face.jpg"; a name
        // without a dot is used whole.
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        File crop = new File(folder, name + "_face.jpg");
        try (OutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(picture, face.left, face.top, face.width(), face.height())
                    .compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException | RuntimeException e) {
            HVLogUtils.e(TAG, "run() could not crop " + full + ": " + Utils.getErrorMessage(e), e);
            deliver(null, Collections.emptyList(), true);
            return;
        }
        List<Integer> faceIndexes = new ArrayList<>();
        faceIndexes.add(0);
        deliver(crop.getAbsolutePath(), faceIndexes, false);
    }

    private void deliver(String path, List<Integer> faceIndexes, boolean cropFailed) {
        // Posted so that the callback runs on the main thread whichever thread run is on.
        MainUIThread.getInstance().post(() -> callback.onImageSaved(path, faceIndexes, cropFailed));
    }

    private static void write(File file, byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are made first; an existing file at the path is overwritten.
        if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("can't make " + parent);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
