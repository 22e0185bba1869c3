package co.belrabex.hypersnapsdk.helpers;

/** Where the capture SDK reports the exceptions it recovers from. */
public interface ErrorMonitoringService {
    void captureException(Throwable throwable);
}
