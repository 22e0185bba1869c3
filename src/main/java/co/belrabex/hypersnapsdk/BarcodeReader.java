package co.belrabex.hypersnapsdk;

import android.content.Context;
import android.graphics.Bitmap;

import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {

  public static final String TAG = "co.belrabex.hypersnapsdk.c0";

  /** The barcode format flags initialize takes, one bit each, in the order of FORMATS. */
  private static final BarcodeFormat[] FORMATS = {
      BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
      BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
      BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
      BarcodeFormat.AZTEC};

  private MultiFormatReader detector;

  /**
   * detector stays null when context is null, and detectFromBitmap then returns an empty string
   * without scanning. A second call replaces any earlier detector. barcodeFormats 0 means every
   * format.
   */
  public void initialize(Context context, int barcodeFormats) {
    if (context != null) {
      final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
      List<BarcodeFormat> formats = new ArrayList<>();
      for (int bit = 0; bit < FORMATS.length; bit++) {
        if ((barcodeFormats & (1 << bit)) != 0) formats.add(FORMATS[bit]);
      }
      if (!formats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
      hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      final MultiFormatReader reader = new MultiFormatReader();
      reader.setHints(hints);
      detector = reader;
    }
  }

  /**
   * Only the first barcode found is read, and any further ones are ignored. An empty string means
   * nothing was found or no detector exists.
   */
  public String detectFromBitmap(Bitmap bitmap) {
    HVLogUtils.d(TAG, "d84d2af1637b2e7722699b72f2c1d1e7d71e2f91d4ede3a8521c38652db06d76" + bitmap
        + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    String content = "";
    if (detector != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      content = detect(new RGBLuminanceSource(width, height, pixels));
    }
    return content;
  }

  /**
   * The result rules match detectFromBitmap. image is a camera frame (NV21, or any format whose
   * first width*height bytes are the luminance plane); it is read in place, not copied, so changes
   * made to image before detection are seen.
   */
  public String detectFromBytes(byte[] image, int width, int height) {
    HVLogUtils.d(TAG, "6431d3163302a11b570e925518ce9841b09bba3c81651f66ac1a885c58669608" + image
        + "fb84ab23484e47d73ebbe1513c0bfe2045e3d3031fe0c8b283e5b2e0270b6003" + width +
        "47a1d4e468da76ff0df52b2e0a596609ea0a036456c81c737585ac93b5365b8f" + height +
        "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");

    if (image == null) {
      throw new IllegalArgumentException("Null image data supplied.");
    }
    ByteBuffer data = ByteBuffer.wrap(image);

    // At least one byte per pixel is required. For example, a 640x480 frame needs 307,200 bytes,
    // and larger buffers are accepted.
    if (data.capacity() < width * height) {
      throw new IllegalArgumentException("Invalid image data size.");
    }

    // Without initialize(context != null) there is no detector, and an empty string is returned.
    if (detector == null) {
      return "";
    }
    return detect(new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false));
  }

  private String detect(LuminanceSource source) {
    try {
      return detector.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
    } catch (NotFoundException e) {
      return "";
    } finally {
      detector.reset();
    }
  }
}
