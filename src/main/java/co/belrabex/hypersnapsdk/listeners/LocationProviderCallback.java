package co.belrabex.hypersnapsdk.listeners;

import android.location.Location;

/** Receives the device's newest location (null when an update carried none). */
public interface LocationProviderCallback {
    void onResult(Location location);
}
