/*
 * Turns scanned Aadhaar QR text into data through two entry points. parseAadhaarQr picks a decoder
 * by the shape of the input. An all-digit string goes through Utils.secureQRDataToJSON and Gson
 * straight into AadhaarQRResponse. Anything else is treated as XML, converted to JSON and
 * unwrapped through AadhaarQrData. parseXmlData instead builds a JSONObject with
 * JsonDataExtractor, reports every exception instead of throwing it, and adds the raw input under
 * "value".
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hvqrmodule.objects.MessageBuilder;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.objects.AadhaarQRResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AadhaarQrParser {

  private static final String TAG = "co.belrabex.hypersnapsdk.a";

  public AadhaarQrParser() {
  }

  /**
   * Conversion and Gson errors reach the caller, and a null data fails at the matches call before
   * any parsing.
   */
  public AadhaarQRResponse parseAadhaarQr(String data) throws IOException, JSONException {
    HVLogUtils.d(TAG, "e22d9514241fdf54806c47a73afe74a98d128ac755d894dde9de3fd527792aa9" + data +
        "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    AadhaarQRResponse aadhaarQRResponse;
    Gson gson = new Gson();
    // matches needs the whole string to be digits, so "123a" takes the XML branch.
    if (data.matches("\\d*")) {
      //is Secure QR
      final String secureDataToJSON = Utils.secureQRDataToJSON(data);
      aadhaarQRResponse =
          gson.fromJson(secureDataToJSON, AadhaarQRResponse.class);
    } else {
      final String dataInJson = Utils.XMLToJSON(data);
      // Here the response sits one level down, under one of the keys AadhaarQrData maps, so it is
      // unwrapped on the next line.
      AadhaarQrData aadhaarQrData = gson.fromJson(dataInJson, AadhaarQrData.class);
      aadhaarQRResponse = aadhaarQrData.getAadhaarQRResponse();
    }
    return aadhaarQRResponse;
  }

  public JSONObject parseXmlData(String qrCodeData) {

    HVLogUtils.d(TAG, "3d04a7136ee02d25ab2e23dd1fda7072d13eaff26bd9b4a40d36f92659a2e9e9" + qrCodeData
        + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    JSONObject data = new JSONObject();
    try {
      String jsonData = Utils.XMLToJSON(qrCodeData);

      JSONObject resp = new JSONObject(jsonData);
      JsonDataExtractor extractor = new JsonDataExtractor(resp);
      data = extractor.extract();

      // A null from extract becomes an empty object, so the raw value can still be attached and
      // this method never returns null.
      if (data == null) {
        data = new JSONObject();

        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() &&
            SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
          SDKInternalConfig.getInstance().getAnalyticsTrackerService().trackQrParseFailed();
        }
      }

    } catch (Exception e) {
      MessageBuilder.logException(e,
              new StringBuilder("821c8b13b486932fd1b4909b84663e7b45806c0fb15d6c2729af82f072a68fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"),
              "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", TAG,
              e);
      if (MessageBuilder.getErrorMonitor(e) != null) {
        MessageBuilder.reportException(e);
      }
    }

    // This runs even after a failure above, so callers always get at least the original text under
    // "value".
    try {
      if (data != null) data.put("value", qrCodeData);
    } catch (JSONException e) {
      MessageBuilder
              .logJsonException(e, new StringBuilder("821c8b13b486932fd1b4909b84663e7b45806c0fb15d6c2729af82f072a68fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"),
                      "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff",
                      TAG, e);
      if (MessageBuilder.getJsonErrorMonitor(e) != null) {
        MessageBuilder.reportJsonException(e);
      }
    }

    return data;
  }
}
