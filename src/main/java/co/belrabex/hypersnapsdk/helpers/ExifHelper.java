package co.belrabex.hypersnapsdk.helpers;

import android.location.Location;

import androidx.exifinterface.media.ExifInterface;

import co.belrabex.hypersnapsdk.objects.IPAddress;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries a selfie's EXIF onto the files made from it: readExif keeps the camera's tags (and the
 * location, when there is one); writeExifData puts them on a saved file with the transaction id
 * (and the device's public IP, when known) as its user comment.
 */
public class ExifHelper {
    private static final String TAG = "ExifHelper";
    private static final String[] KEPT_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_WHITE_BALANCE};
    private final Map<String, String> tags = new LinkedHashMap<>();
    private Location location;

    public void readExif(byte[] jpeg, String path, Location location) {
        this.location = location;
        if (jpeg == null) return;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            for (String tag : KEPT_TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) tags.put(tag, value);
            }
        } catch (IOException e) {
            HVLogUtils.e(TAG, "readExif() " + path + ": " + Utils.getErrorMessage(e), e);
        }
    }

    /** Nothing happens for a null path; a file that can't take EXIF is only logged. */
    public void writeExifData(String path, String transactionId, IPAddress ipAddress) {
        if (path == null) return;
        try {
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, String> tag : tags.entrySet()) exif.setAttribute(tag.getKey(), tag.getValue());
            String comment = transactionId == null ? "" : transactionId;
            if (ipAddress != null && ipAddress.getIp() != null) comment += " " + ipAddress.getIp();
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, comment.trim());
            if (location != null) exif.setLatLong(location.getLatitude(), location.getLongitude());
            exif.saveAttributes();
        } catch (IOException e) {
            HVLogUtils.e(TAG, "writeExifData() " + path + ": " + Utils.getErrorMessage(e), e);
        }
    }
}
