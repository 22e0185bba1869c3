/*
 * Passes a receiver string and four more strings straight to LogMessageBuilder.concat and returns
 * the builder it gives back, adding no logic of its own.
 */
package co.belrabex.hyperkyc;

import strings.LogMessageBuilder;

public final class ConcatUtils {
    public static StringBuilder concat(
            String $this$concat,
            String str1,
            String str2,
            String str3,
            String str4
    ) {
        return LogMessageBuilder.concat($this$concat, str1, str2, str3, str4);
    }
}
