package co.belrabex.hypersnapsdk.utils;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A queue which has a max capacity where any call to insert will never block. When the queue's size would exceed the capacity, it simply removes
 * from the head of the queue.
 */
public class NonBlockingFixedSizeQueue<E> extends ArrayBlockingQueue<E> {
    private int capacity;

    public NonBlockingFixedSizeQueue (int c) {
        super(c);
        capacity = c;
    }

    /**
     * Only add evicts. offer and put are not overridden and keep ArrayBlockingQueue's full-queue
     * behaviour.
     */
    @Override
    public synchronized boolean add (E e)
    {
        // Dropping the head when full keeps super.add from throwing on a full queue.
        if(super.size() == capacity) {
            this.remove();
        }
        return super.add(e);
    }
}
