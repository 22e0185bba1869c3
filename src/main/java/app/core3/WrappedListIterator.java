/*
 * ListIterator over a WrappedCollection's list delegate that calls refresh before each delegate
 * operation and keeps the owner's bookkeeping current on add. Each add increments the parent's
 * modCount, and an add into an empty owner also calls addToParent.
 */
package app.core3;

import java.util.List;
import java.util.ListIterator;

public final class WrappedListIterator extends Logger2 implements ListIterator {

    public final WrappedCollection owner;

    public WrappedListIterator(final WrappedCollection wrappedCollection) {
        super(wrappedCollection);
        owner = wrappedCollection;
    }

    /**
     * Starts the delegate list iterator at position, so the owner's delegate must be a List.
     */
    public WrappedListIterator(final WrappedCollection wrappedCollection, final int position) {
        super(wrappedCollection, ((List<Object>) wrappedCollection.delegate).listIterator(position));
        owner = wrappedCollection;
    }

    public final void add(final Object object) {
        final WrappedCollection ancestorWrapper = owner;
        // Emptiness is read before the insert because the insert changes the answer; only a change
        // from empty to non-empty triggers addToParent.
        final boolean isEmpty = ancestorWrapper.isEmpty();
        refresh();
        ((ListIterator<Object>) delegate).add(object);
        ((CoroutineDefaults) ancestorWrapper.parent).modCount++;
        if (isEmpty) ancestorWrapper.addToParent();
    }

    public final boolean hasPrevious() {
        refresh();
        return ((ListIterator<Object>) delegate).hasPrevious();
    }

    public final int nextIndex() {
        refresh();
        return ((ListIterator<Object>) delegate).nextIndex();
    }

    public final Object previous() {
        refresh();
        return ((ListIterator<Object>) delegate).previous();
    }

    public final int previousIndex() {
        refresh();
        return ((ListIterator<Object>) delegate).previousIndex();
    }

    public final void set(final Object object) {
        refresh();
        ((ListIterator<Object>) delegate).set(object);
    }
}
