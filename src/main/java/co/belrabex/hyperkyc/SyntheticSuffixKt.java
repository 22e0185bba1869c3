package co.belrabex.hyperkyc;

import java.util.regex.Pattern;

public final class SyntheticSuffixKt {
    // Matches trailing numeric suffixes such as "$1" or "$1$2".
    public static final Pattern pattern = Pattern.compile("(\\$\\d+)+$");

    /**
     * Returns the shared instance. Create a new Matcher for each use, because a Matcher holds
     * state.
     */
    public static final Pattern getPattern() {
        return pattern;
    }
}
