/*
 * Holds a single shared static Boolean flag that starts out null.
 */
package app.core3;

public abstract class BooleanHolder  {
    public static Boolean enabled;
}
