/*
 * Pairs a label with a boolean, and kind chooses how toString prints them.
 */
package app.sorting;

/**
 * A flag that has a name attached to it.
 */
public final class LabeledFlag {
    public final int kind;
    public final boolean enabled;
    public final String label;

    public LabeledFlag(String label, boolean enabled, int kind) {
        this.kind = kind;
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                String label = this.label;
                boolean enabled = this.enabled;
                int length = String.valueOf(label).length();
                // Kind 1 prints the label in braces followed by the flag, so label "mode" with
                // true gives "{mode}true"; the extra 7 chars cover the braces and up to five for
                // "false".
                StringBuilder builder = new StringBuilder(length + 7);
                builder.append("{");
                builder.append(label);
                builder.append("}");
                builder.append(enabled);
                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Takes the same fields as the first constructor, with the first two parameters swapped.
     */
    public LabeledFlag(boolean enabled, String label, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.label = label;
    }
}
