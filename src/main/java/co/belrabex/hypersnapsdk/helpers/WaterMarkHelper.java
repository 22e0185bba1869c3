/*
 * Decodes the selfie, draws the text on a mutable copy and writes that copy as a new JPEG beside
 * the source file, leaving the source untouched; the singleton holds no state.
 */
package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a copy of a selfie with a text (the capture's location) along its bottom edge. */
public class WaterMarkHelper {
    private static WaterMarkHelper instance;

    public static synchronized WaterMarkHelper get() {
        if (instance == null) instance = new WaterMarkHelper();
        return instance;
    }

    /** The copy's path ("<name>_watermark.jpg", or "<name>_cropped_watermark.jpg"), or null when it can't be made. */
    public String addWaterMarkOnFullImage(Context context, HVFaceConfig config, String text, String imagePath, boolean isCropped) {
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image == null) return null;
        // Decoded bitmaps can be immutable, and a Canvas needs a mutable one, hence the ARGB_8888
        // copy.
        Bitmap marked = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The dark shadow keeps the white text readable on bright backgrounds.
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Text size scales with the picture: a 1200 px tall image gives 1200/30 = 40, drawn at x
        // 20 with its baseline at 1180. Any picture under 360 px tall is held at size 12.
        paint.setTextSize(Math.max(12f, marked.getHeight() / 30f));
        canvas.drawText(text, paint.getTextSize() / 2, marked.getHeight() - paint.getTextSize() / 2, paint);
        File source = new File(imagePath);
        String name = source.getName().contains(".") ? source.getName().substring(0, source.getName().lastIndexOf('.')) : source.getName();
        // "/dir/selfie.jpg" with isCropped set gives "/dir/selfie_cropped_watermark.jpg", so the
        // cropped and uncropped marks of one source don't overwrite each other.
        File copy = new File(source.getParentFile(), name + (isCropped ? "_cropped" : "") + "_watermark.jpg");
        try (OutputStream out = new FileOutputStream(copy)) {
            marked.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            HVLogUtils.e("WaterMarkHelper", "addWaterMarkOnFullImage() " + imagePath + ": " + Utils.getErrorMessage(e), e);
            return null;
        }
    }
}
