/*
 * Reads camera EXIF attributes from an image file into an HVExifData through
 * android.media.ExifInterface. String tags are copied as ExifInterface returns them. Coordinates
 * are added only when the SDK config allows location use and the file holds GPS tags. If the file
 * cannot be opened, the IOException is logged and sent to the error monitoring service when one
 * exists, and an HVExifData with nothing set is returned.
 */
package co.belrabex.hypersnapsdk;

import android.media.ExifInterface;

import co.belrabex.hvqrmodule.objects.MessageBuilder;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.objects.HVExifData;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.IOException;

public class ExifDataReader implements ExifReader {

  private static final String TAG = "co.belrabex.hypersnapsdk.d0";

  @Override
  public HVExifData readExifData(String absolutePath) {
    HVLogUtils.d(TAG, "7008dd017bfd650d3aa238296b3dc1f4ee2e24f375d18406f88b4dbda31e1c50" + absolutePath +
        "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    HVExifData exifData = new HVExifData();

    try {

      // Only this constructor can throw the caught IOException, so on that path none of the
      // setters below has run.
      ExifInterface exif = new ExifInterface(absolutePath);

      String aperture = exif.getAttribute(ExifInterface.TAG_APERTURE);
      String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
      String exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
      String flash = exif.getAttribute(ExifInterface.TAG_FLASH);
      String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
      String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
      String make = exif.getAttribute(ExifInterface.TAG_MAKE);
      String model = exif.getAttribute(ExifInterface.TAG_MODEL);
      String whiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
      String userComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);

      float[] latlong = new float[2];
      // getLatLong fills latlong as latitude then longitude, and it returns false when the GPS
      // tags are missing, which leaves the array at zeros.
      boolean latlongPresent = exif.getLatLong(latlong);
      // When either check fails, latitude and longitude keep whatever default HVExifData gives
      // them.
      if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation() && latlongPresent) {
        float latitude = latlong[0];
        float longitude = latlong[1];
        exifData.setLatitude(latitude);
        exifData.setLongitude(longitude);
      }

      // getAttribute returns null for an absent tag, so any of these fields may be null.
      exifData.setAperture(aperture);
      exifData.setDatetime(dateTime);
      exifData.setExposureTime(exposureTime);
      exifData.setFlash(flash);
      exifData.setFocalLength(focalLength);
      exifData.setIso(iso);
      exifData.setMake(make);
      exifData.setModel(model);
      exifData.setWhiteBalance(whiteBalance);
      exifData.setUserComment(userComment);

    } catch (IOException io) {
      HVLogUtils.e(TAG, MessageBuilder.messageOf("b43680d68aab3e47a57966c18c026a65de4b50d56e0c21121a60d50ca2ed4985", absolutePath,
          "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa")
          .append(Utils.getErrorMessage(io)).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff").toString(), io);
      Utils.getErrorMessage(io);

      if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null) {
        SDKInternalConfig.getInstance().getErrorMonitoringService().captureException(io);
      }
    }

    return exifData;
  }
}
