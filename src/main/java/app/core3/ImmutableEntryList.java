/*
 * Presents an ImmutableEntrySet's flat entries array as a read-only indexed list of key-value
 * entries. Its size comes straight from the set's count, and each get builds a fresh entry from
 * two adjacent array slots.
 */
package app.core3;

import java.util.AbstractMap;

import util.IndexChecks;

public final class ImmutableEntryList extends CoroutineScope {
    public final ImmutableEntrySet backing;

    public ImmutableEntryList(final ImmutableEntrySet backing) {
        super();
        this.backing = backing;
    }

    @Override
    public final Object get(final int n) {
        final ImmutableEntrySet backing = this.backing;
        IndexChecks.checkElementIndex(n, backing.count);
        // The key sits at slot 2n and the value at slot 2n+1, so n = 1 reads entries[2] and
        // entries[3].
        final int n2 = n + n;
        final Object o = backing.entries[n2];
        // A null key or value throws NullPointerException here rather than being placed into the
        // entry.
        o.getClass();
        final Object o2 = backing.entries[n2 + 1];
        o2.getClass();
        return new AbstractMap.SimpleImmutableEntry<Object, Object>(o, o2);
    }

    @Override
    final public int size() {
        return this.backing.count;
    }
}
