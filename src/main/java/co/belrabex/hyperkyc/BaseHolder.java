/*
 * Defines a stateless generic abstract base and a string-typed subclass exposed through one shared
 * instance, EMPTY.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHolder<T> {
    public BaseHolder() {
    }

    /**
     * Ignores its int argument and only runs the no-argument constructor; EmptyStringHolder calls
     * it with 0.
     */
    public BaseHolder(final int $constructor_marker) {
        this();
    }

    public static final class EmptyStringHolder extends BaseHolder<String> {
        @NotNull
        public static final BaseHolder.EmptyStringHolder EMPTY = new BaseHolder.EmptyStringHolder();

        public EmptyStringHolder() {
            super(0);
        }
    }
}
