package co.belrabex.hypersnapsdk.utils;

import logging.HyperLogger;

/** The capture SDK's log calls, written to the SDK's log file through {@link HyperLogger}. */
public final class HVLogUtils {
    private HVLogUtils() {
    }

    public static void d(String tag, String message) {
        HyperLogger.Companion.d(tag, message);
    }

    public static void i(String tag, String message) {
        HyperLogger.Companion.d(tag, message);
    }

    public static void e(String tag, String message) {
        HyperLogger.Companion.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        HyperLogger.Companion.e(tag, throwable == null ? message : message + "\n" + throwable);
    }
}
