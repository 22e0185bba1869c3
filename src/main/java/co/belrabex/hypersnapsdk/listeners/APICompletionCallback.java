package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/** Receives a backend call's outcome: the answer, or the error when no usable answer came. */
public interface APICompletionCallback {
    void onResult(HVError error, HVResponse response);
}
