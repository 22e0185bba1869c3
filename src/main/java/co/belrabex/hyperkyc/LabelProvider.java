/*
 * Single-method contract for any type that supplies a non-null text label.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;

public interface LabelProvider {
    @NotNull
    String getLabel();
}
