/*
 * Process-wide tracker over the platform LocationManager's GPS provider: getInstance creates one
 * instance bound to the application context, fetchLastLocation returns the newest known fix, and
 * the start and stop methods register and remove a listener that forwards fixes to the caller's
 * callback. setCallback must come before startLocationUpdates, which otherwise logs and returns.
 * locationUpdatesActive tracks registration so stopLocationUpdates removes the listener only once,
 * and release stops updates, drops the callback and clears the singleton so the next getInstance
 * builds a fresh one.
 */
package co.belrabex.hypersnapsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import co.belrabex.hypersnapsdk.listeners.LocationProviderCallback;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

public class LocationTracker {
    private static final String LOG_TAG = "co.belrabex.hypersnapsdk.x0";
    /**
     * The application context is kept rather than the caller's, so the singleton does not hold on
     * to an activity.
     */
    private final Context appContext;
    private static LocationTracker instance;
    // Play Services' fused location client can't be had (Google's repository only): the platform's
    // LocationManager stands in its place, with the GPS provider.
    private final LocationManager locationClient;
    private LocationProviderCallback callback;
    /**
     * True from a request in startLocationUpdates until the matching removal.
     */
    private boolean locationUpdatesActive = false;
    /**
     * Forwards each new location. Updates that arrive with no listener set are dropped.
     */
    private final LocationListener locationCallback = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null) {
                callback.onResult(location);
            }
        }
    };

    /**
     * Last non-null fix seen; it survives later null reads so fetchLastLocation can still return
     * an older fix.
     */
    private Location lastLocation = null;

    private LocationTracker(Context context) {
        this.appContext = context.getApplicationContext();
        this.locationClient = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public Location fetchLastLocation() {
        HVLogUtils.d(LOG_TAG, "91b268e2f99dac8f70811a9c46e7a44a4589f60314a1c9f253c9cebb51549858");
        try {
            // Reads the last known location
            Location location = locationClient.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A null read keeps the previous fix, so the method returns null only if no fix has
            // ever been read.
            if (location != null) {
                lastLocation = location;
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HVLogUtils.e(LOG_TAG, "c6d8eca4efb7b02d1212490367fe7eff497b668cec86abec12c9b70a53a000087a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa" +
                    (Utils.getErrorMessage(noClassDefFoundError)) + "cfae0d4248f714" +
                    "2f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", noClassDefFoundError);
            Utils.getErrorMessage(noClassDefFoundError);
        }
        return lastLocation;
    }

    /**
     * Queries a freshly fetched LocationManager on each call rather than the stored one.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager =
                (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        HVLogUtils.d(LOG_TAG, "fe9e674a95efc2eedbbf9e5d54b4ccabe1f6bb14be8e90d70ab5ebce47" +
                "a56f5f");
        if (callback == null) {
            HVLogUtils.e(LOG_TAG, "955c7c9feadd7319d49fd6f6250d29257e41bae501dfd7cebcd36128184" +
                    "2da31");
            return;
        }
        locationUpdatesActive = true;
        try {
            // Asks for fixes at most every 1000 ms with no minimum distance, delivered on the main
            // looper, so the listener runs on the main thread.
            locationClient.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, locationCallback, Looper.getMainLooper());
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HVLogUtils.e(LOG_TAG, "617ae83a0478b9c7ef0bea4cede245f43ac24c248bd57f837213ee4b3bbfea057a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa" +
                            (Utils.getErrorMessage(noClassDefFoundError)) + "cfae0d4" +
                            "248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff",
                    noClassDefFoundError);
            Utils.getErrorMessage(noClassDefFoundError);
        }
    }

    public void stopLocationUpdates() {
        HVLogUtils.d(LOG_TAG, "188023c64583a6c7a3929899d1068e9205957e5d3e59598dfc8949c733620" +
                "d6e");
        try {
            // The flag guard makes repeated stops, or a stop without a start, a no-op.
            if (locationClient != null && locationUpdatesActive) {
                locationClient.removeUpdates(locationCallback);
                locationUpdatesActive = false;
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HVLogUtils.e(LOG_TAG, "f0aa71d2f2519af27c8d003eafbc944a6d889d31eafc2cc3ea037aff7dc8c48b7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa" +
                    (Utils.getErrorMessage(noClassDefFoundError)) + "cfae0d4248f7142f" +
                    "7b17f826cd7a519280e312577690e957830d23dcf35a3fff", noClassDefFoundError);
            Utils.getErrorMessage(noClassDefFoundError);
        }
    }

    public static void release() {
        if (instance == null) {
            return;
        }
        // Stopping first ensures the listener is unregistered before the callback and singleton
        // are dropped.
        instance.stopLocationUpdates();
        instance.callback = null;
        instance = null;
    }

    public void setCallback(LocationProviderCallback callback) {
        this.callback = callback;
    }
}
