/*
 * Appends text to a builder, then logs the whole builder contents at the given level; the result
 * of DebugFlags.isEnabled is discarded.
 */
package co.belrabex.hyperkyc;

import logging.HyperLogger;
import logging.LogLevel;

public final class MessageUtils {
    public static void appendAndLog(StringBuilder sb, String str, HyperLogger hyperLogger, LogLevel logLevel) {
        sb.append(str);
        hyperLogger.log(logLevel, sb.toString());
        DebugFlags.isEnabled();
    }
}
