package app.sorting;

import java.util.Set;

/**
 * This class emulates a function that
 * takes an set as parameter and returns
 * nothing.
 */
public abstract class SetConsumer {
    /**
     * Apply an operation to the current {@link Set}.
     *
     * @param set Set to operate on.
     */
    public abstract void apply(Set set);
}
