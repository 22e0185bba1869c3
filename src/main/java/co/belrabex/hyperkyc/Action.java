/*
 * Callback that takes no arguments and returns nothing, run for its effect.
 */
package co.belrabex.hyperkyc;

public interface Action {
    void invoke();
}
