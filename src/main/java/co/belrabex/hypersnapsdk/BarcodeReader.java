package co.belrabex.hypersnapsdk;

import A6.m_2;
import A6.n_2;

import J0.u_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import com.google.android.gms.internal.vision.B0_2;
import com.google.android.gms.internal.vision.X0_2;

import java.nio.ByteBuffer;

import z6.a_2;

public class BarcodeReader {

  public static final String TAG = "co.belrabex.hypersnapsdk.c0";
  private n_2 detector;

  /**
   * detector stays null when context is null, and detectFromBitmap then returns an empty string
   * without scanning. A second call replaces any earlier detector.
   */
  public void initialize(Context context, int barcodeFormats) {
    if (context != null) {
      final B0_2 builder = new B0_2();
      builder.a = barcodeFormats;
      final X0_2 options = new X0_2(context, builder);
      detector = new n_2(options);
    }
  }

  /**
   * Only the entry at index 0 of the detector result is used, and any further entries are ignored.
   * An empty string means nothing was found or no detector exists.
   */
  public String detectFromBitmap(Bitmap bitmap) {
    HVLogUtils.d(TAG, "d84d2af1637b2e7722699b72f2c1d1e7d71e2f91d4ede3a8521c38652db06d76" + bitmap
        + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    String content = "";
    if (detector != null) {
      final a_2 frame = new a_2();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      frame.d = bitmap;
      u_2 metadata = (u_2) frame.b;
      metadata.b = width;
      metadata.c = height;

      final SparseArray<m_2> barcodes = detector.a(frame);
      int size = barcodes.size();
      if (size != 0) {
        final m_2 bar = barcodes.valueAt(0);
        content = bar.b;
      }
    }
    return content;
  }

  /**
   * The result rules match detectFromBitmap. ByteBuffer.wrap does not copy, so changes made to
   * image before detection are seen.
   */
  public String detectFromBytes(byte[] image, int width, int height) {
    HVLogUtils.d(TAG, "6431d3163302a11b570e925518ce9841b09bba3c81651f66ac1a885c58669608" + image
        + "fb84ab23484e47d73ebbe1513c0bfe2045e3d3031fe0c8b283e5b2e0270b6003" + width +
        "47a1d4e468da76ff0df52b2e0a596609ea0a036456c81c737585ac93b5365b8f" + height +
        "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");

    final a_2 frame = new a_2();

    ByteBuffer data = ByteBuffer.wrap(image);
    if (data == null) {
      throw new IllegalArgumentException("Null image data supplied.");
    }

    // At least one byte per pixel is required. For example, a 640x480 frame needs 307,200 bytes,
    // and larger buffers are accepted.
    if (data.capacity() < width * height) {
      throw new IllegalArgumentException("Invalid image data size.");
    }

    frame.c = data;
    u_2 metadata = (u_2) frame.b;
    metadata.b = width;
    metadata.c = height;
    if (frame.c == null && frame.d == null) {
      throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
    }

    final SparseArray<m_2> barcodes = detector.a(frame);
    int size = barcodes.size();
    String content = "";
    if (size != 0) {
      final m_2 bar = barcodes.valueAt(0);
      content = bar.b;
    }
    return content;
  }
}
