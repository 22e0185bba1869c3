package co.belrabex.hypersnapsdk.listeners;

import android.location.Location;

/** Receives the device's newest location. */
public interface LocationProviderCallback {
    void onResult(Location location);
}
