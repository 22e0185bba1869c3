/*
 * Forwards a builder, a string and a delimiter character to LogMessageBuilder.appendDelimited and
 * returns its string result unchanged.
 */
package co.belrabex.hyperkyc;

import strings.LogMessageBuilder;

public final class StringBuilderUtils {
    public static String appendDelimited(
            StringBuilder $this$appendDelimited,
            String string,
            char delimiter
    ) {
        return LogMessageBuilder.appendDelimited($this$appendDelimited, string, delimiter);
    }
}
