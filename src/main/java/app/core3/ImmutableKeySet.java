/*
 * Exposes keys as a set whose iteration and array copying are delegated to an ImmutableKeyList.
 * Membership is answered by asking the lookup object for the key and treating any non-null result
 * as present.
 */
package app.core3;

import java.util.Iterator;

public final class ImmutableKeySet extends CallbackClickListener
{
    public final transient ImmutableKeyList valueList;
    public final transient com.google.android.gms.internal.mlkit_vision_face_bundled.r_2 lookup;

    public ImmutableKeySet(final com.google.android.gms.internal.mlkit_vision_face_bundled.r_2 lookup, final ImmutableKeyList valueList) {
        this.lookup = lookup;
        this.valueList = valueList;
    }

    @Override
    public final int copyIntoArray(final int n, final Object[] array) {
        return this.valueList.copyIntoArray(n, array);
    }

    @Override
    public final boolean contains(final Object o) {
        return this.lookup.get(o) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.valueList.listIterator(0);
    }

    @Override
    public final int size() {
        // The getClass call throws NullPointerException when lookup is null; otherwise the size is
        // fixed at one.
        this.lookup.getClass();
        return 1;
    }
}
