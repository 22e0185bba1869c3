package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/** Receives a capture screen's outcome: an error, a response, or both (an API answer with its error). */
public interface CaptureCompletionHandler {
    void onResult(HVError error, HVResponse response);
}
