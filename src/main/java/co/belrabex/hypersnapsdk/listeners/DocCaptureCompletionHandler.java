package co.belrabex.hypersnapsdk.listeners;

/** Receives a document capture's outcome: the picture's OCR response, or the error it ended with. */
public interface DocCaptureCompletionHandler extends CaptureCompletionHandler {
}
