/*
 * Clamps an int into the inclusive range min to max.
 */
package app.core3;

public abstract class MathUtil {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }
}
