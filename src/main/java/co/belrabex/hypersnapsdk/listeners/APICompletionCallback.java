package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/** Receives a capture API call's outcome: an error or the response. */
public interface APICompletionCallback {
    void onResult(HVError error, HVResponse response);
}
