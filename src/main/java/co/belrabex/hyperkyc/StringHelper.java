/*
 * Passes two strings to LogMessageBuilder.join and returns its result unchanged.
 */
package co.belrabex.hyperkyc;

import messages.LogMessageBuilder;

public final class StringHelper {
    public static String join(String str, String str2) {
        return LogMessageBuilder.join(str, str2);
    }
}
