/*
 * Wraps an Object array and a logical length as a read-only indexed list. The backing array and
 * its bounds are exposed directly for bulk copies, and EMPTY is a shared zero-length instance.
 */
package app.core3;

import util.IndexChecks;

public final class ImmutableObjectArray extends CoroutineScope {
    public final transient Object[] elements;
    public final transient int length;

    public final static ImmutableObjectArray EMPTY;

    static {
        EMPTY = new ImmutableObjectArray(0, new Object[0]);
    }

    public ImmutableObjectArray(final int length, final Object[] elements) {
        // The array is kept as given, so slots at or past length are ignored, and writes made to
        // the array later show through.
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int copyIntoArray(final int n, final Object[] array) {
        // Writes length elements starting at index n and returns the next free slot. With n = 3
        // and length 2, it fills array[3] and array[4] and returns 5.
        System.arraycopy(this.elements, 0, array, n, this.length);
        return n + this.length;
    }

    @Override
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final Object get(final int n) {
        IndexChecks.checkElementIndex(n, this.length);
        final Object o = this.elements[n];
        // A null element throws NullPointerException instead of being returned.
        o.getClass();
        return o;
    }

    @Override
    final public int size() {
        return this.length;
    }
}
