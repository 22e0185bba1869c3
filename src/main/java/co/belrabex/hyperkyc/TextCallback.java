/*
 * A callback interface with one method that takes non-null text and one that takes a boolean flag.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;

public interface TextCallback {
    void onText(@NotNull String text);
    void onFlag(boolean flag);
}
