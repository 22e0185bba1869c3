package co.belrabex.hypersnapsdk;

/** Receives the capture SDK's analytics events. */
public interface AnalyticsListener {
    void trackQrParseFailed();
}
