package co.belrabex.hvqrmodule.objects;

import co.belrabex.hypersnapsdk.helpers.ErrorMonitoringService;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import org.json.JSONException;

/** Logs the exceptions the capture SDK recovers from and reports them to its error monitor. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** Logs prefix + the error's message + suffix under tag. */
    public static void logException(Throwable error, StringBuilder prefix, String suffix, String tag, Throwable cause) {
        HVLogUtils.e(tag, prefix.append(Utils.getErrorMessage(error)).append(suffix).toString(), cause);
    }

    public static void logJsonException(JSONException error, StringBuilder prefix, String suffix, String tag, JSONException cause) {
        logException(error, prefix, suffix, tag, cause);
    }

    /** The error monitor the exception would go to, or null when none is set up. */
    public static ErrorMonitoringService getErrorMonitor(Throwable error) {
        return SDKInternalConfig.getInstance().getErrorMonitoringService();
    }

    public static ErrorMonitoringService getJsonErrorMonitor(JSONException error) {
        return getErrorMonitor(error);
    }

    public static void reportException(Throwable error) {
        ErrorMonitoringService monitor = getErrorMonitor(error);
        if (monitor != null) monitor.captureException(error);
    }

    public static void reportJsonException(JSONException error) {
        reportException(error);
    }

    /** Logs prefix + value + suffix at debug level under tag. */
    public static void logDebug(String prefix, Object value, String suffix, String tag) {
        HVLogUtils.d(tag, prefix + value + suffix);
    }
}
