/*
 * WrappedCollection variant tagged with the RandomAccess marker, so callers that test for it may
 * use indexed access; the constructor passes all arguments on unchanged.
 */
package app.core3;

import java.util.List;
import java.util.RandomAccess;

public final class WrappedRandomAccessList extends WrappedCollection implements RandomAccess {
    public WrappedRandomAccessList(CoroutineDefaults ancestor, Object key, List delegate, WrappedCollection parent) {
        super(ancestor, key, delegate, parent);
    }
}
