/*
 * Appends two strings to a builder in order, logs the builder's full text at the given level, then
 * returns what DebugFlags.isEnabled reports.
 */
package co.belrabex.hyperkyc;

import logging.HyperLogger;
import logging.LogLevel;

public final class TextAppender {
    public static boolean appendAndLog(StringBuilder sb, String str, String str2, HyperLogger hyperLogger, LogLevel logLevel) {
        sb.append(str);
        sb.append(str2);
        hyperLogger.log(logLevel, sb.toString());
        return DebugFlags.isEnabled();
    }
}
