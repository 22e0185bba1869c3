package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/** Receives a capture's outcome: an error, a response, or both (a failed check with its response). */
public interface CaptureCompletionHandler {
    void onResult(HVError error, HVResponse response);
}
