package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.objects.IPAddress;

/** Receives where the device's IP places it, or that it couldn't be placed. */
public interface ResolveCallback {
    void onResult(IPAddress ipAddress);

    void onError();
}
