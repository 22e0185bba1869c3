/*
 * Does the same appending and logging as TextAppender, but drops the DebugFlags.isEnabled result
 * and returns nothing.
 */
package co.belrabex.hyperkyc;

import logging.HyperLogger;
import logging.LogLevel;

public final class TextAppenderPair {
    public static void appendAndLog(StringBuilder sb, String str, String str2, HyperLogger hyperLogger, LogLevel logLevel) {
        sb.append(str);
        sb.append(str2);
        hyperLogger.log(logLevel, sb.toString());
        DebugFlags.isEnabled();
    }
}
