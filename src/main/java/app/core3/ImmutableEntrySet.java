/*
 * Exposes key-value entries stored as alternating keys and values in one flat array, with a
 * separate lookup object used for membership tests. Iteration and array copying go through an
 * ImmutableEntryList view that is created on first use, cached in listView and reused by later
 * calls. contains asks the lookup instead of scanning the array.
 */
package app.core3;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet extends CallbackClickListener {
    public final transient int count;
    public final transient Object[] entries;
    public final transient com.google.android.gms.internal.mlkit_vision_face_bundled.r_2 lookup;

    public ImmutableEntrySet(final com.google.android.gms.internal.mlkit_vision_face_bundled.r_2 lookup, final Object[] entries) {
        this.lookup = lookup;
        this.entries = entries;
        // Count is fixed at one, so size and the list view cover only entries[0] and entries[1],
        // whatever the array's length.
        this.count = 1;
    }

    @Override
    public final int copyIntoArray(final int n, final Object[] array) {
        CoroutineScope list;
        // Both this method and iterator create the view only when listView is still null, so they
        // share one instance.
        if ((list = this.listView) == null) {
            list = new ImmutableEntryList(this);
            this.listView = list;
        }
        return list.copyIntoArray(n, array);
    }

    @Override
    public final boolean contains(final Object o) {
        if (o instanceof Map.Entry) {
            final Map.Entry entry = (Map.Entry)o;
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            // A null value never matches, so an entry whose value is null is reported absent, even
            // if lookup.get returns null for its key.
            if (value != null && value.equals(this.lookup.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        CoroutineScope list;
        if ((list = this.listView) == null) {
            list = new ImmutableEntryList(this);
            this.listView = list;
        }
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.count;
    }
}
