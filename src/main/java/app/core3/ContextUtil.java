/*
 * Returns the application context adjusted to carry the same device and attribution tag as the
 * given context, on API levels that support them.
 */
package app.core3;

import android.content.Context;
import android.os.Build;

import app.attribution.AttributionCompat;
import app.support.DeviceContextCompat;

import java.util.Objects;

public abstract class ContextUtil {

    public static Context getConsistentContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Device contexts need API 34; a new context is made only when the device ids differ.
        if (Build.VERSION.SDK_INT >= 34) {
            int deviceId = DeviceContextCompat.getDeviceId(context);
            if (deviceId != DeviceContextCompat.getDeviceId(applicationContext)) {
                applicationContext = DeviceContextCompat.createDeviceContext(applicationContext, deviceId);
            }
        }
        // From API 30 the tags are compared with Objects.equals, so two null tags need no new
        // context.
        if (Build.VERSION.SDK_INT >= 30) {
            String attributionTag = AttributionCompat.getAttributionTag(context);
            if (!Objects.equals(attributionTag, AttributionCompat.getAttributionTag(applicationContext))) {
                applicationContext = AttributionCompat.createAttributionContext(applicationContext, attributionTag);
            }
        }
        return applicationContext;
    }
}
