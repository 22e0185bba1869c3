package co.belrabex.hypersnapsdk.listeners;

import co.belrabex.hypersnapsdk.objects.HVError;

import org.json.JSONObject;

/** Receives a QR scan's outcome: an error, or the scanned result. */
public interface QRScannerCompletionHandler {
    void onResult(HVError error, JSONObject result);
}
