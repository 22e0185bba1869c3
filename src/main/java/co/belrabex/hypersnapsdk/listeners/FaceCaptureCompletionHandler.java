package co.belrabex.hypersnapsdk.listeners;

/** Receives a face capture's outcome. */
public interface FaceCaptureCompletionHandler extends CaptureCompletionHandler {
}
