/*
 * Supplies IP-derived geo data, preferring a cached entry that is recent enough and otherwise
 * asking DataRepository, whose reply is parsed, timestamped, cached and passed to the callback.
 * resolve reads the cache once and hands that same entry to the response handler, so a failed
 * lookup can fall back to it. dispatchResponse is the static bridge the repository callback uses
 * to reach the private handler.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.data.DataRepository;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.objects.IPAddress;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Objects;

public class IpGeoResolver implements GeoResolver {
    private static final String LOG_TAG = "co.belrabex.hypersnapsdk.w0";

    public static void dispatchResponse(IpGeoResolver resolver, ResolveCallback callback, IPAddress ipToGeoData,
                                        HVError e, HVResponse response) {
        resolver.handleResponse(callback, ipToGeoData, e, response);
    }

    @Override
    public void resolve(ResolveCallback callback) {
        HVLogUtils.d(LOG_TAG, "bdbe4bb645a561bbd15e75d4b7ebb4a636978543ab2d85c3035cffe37b" +
                "a10560" + callback + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d2" +
                "3dcf35a3fff");
        final IPAddress ipToGeoData = SPHelper.getIpToGeoData();
        // Fresh means the utility's minute difference from createdAt is 30 or less; at 31 the
        // network lookup runs instead.
        if (isValid(ipToGeoData) && Utils.timeDifferenceInMinutes(ipToGeoData.getCreatedAt()) <= 30) {
            callback.onResult(ipToGeoData);
        } else {
            DataRepository.getInstance().ipAddressToGeo(
                    (e, response) -> dispatchResponse(this, callback, ipToGeoData, e, response));
        }
    }

    private void handleResponse(final ResolveCallback callback, final IPAddress ipToGeoData,
                                HVError hvError, HVResponse hvResponse) {
        Objects.toString(hvError);
        Objects.toString(hvResponse);
        // A result wins even when an error is also present; if neither a result nor an error
        // arrives, the callback is never called.
        if (hvResponse != null && hvResponse.getApiResult() != null) {
            final IPAddress currentData = new Gson().fromJson(String.valueOf(hvResponse.getApiResult()),
                    IPAddress.class);
            // Stamping the time here is what lets a later resolve accept this cached entry and
            // measure its age.
            currentData.setCreatedAt(new Date());
            SPHelper.saveIpToGeoData(currentData);
            callback.onResult(currentData);
        } else if (hvError != null) {
            // Fall back to the cached entry when the lookup fails
            if (isValid(ipToGeoData)) {
                // Validity ignores age, so a 45-minute-old entry is still delivered when the
                // lookup fails.
                callback.onResult(ipToGeoData);
            } else {
                callback.onError();
            }
        }
    }

    private boolean isValid(final IPAddress ipToGeoData) {
        HVLogUtils.d(LOG_TAG, "a10fc3664cddf8c1bc43c3cc900d3552f37f7089609e2917138414b5" +
                "e811d9bd" + ipToGeoData + "cfae0d4248f7142f7b17f826cd7a51928" +
                "0e312577690e957830d23dcf35a3fff");
        // createdAt must be set because the age check in resolve reads it.
        return ipToGeoData != null && ipToGeoData.getCreatedAt() != null;
    }

}
