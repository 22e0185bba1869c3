package co.belrabex.hyperkyc;

import messages.LogMessageBuilder;

public final class StringLookup {
    /**
     * Delegates to LogMessageBuilder.build and returns the result untyped as Object.
     */
    public static Object lookup(String str) {
        return LogMessageBuilder.build(str);
    }
}
