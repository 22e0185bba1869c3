/*
 * Fans each event out to its listeners in insertion order; the constructor seeds the list with one
 * UiConfigRepository built from the context and options.
 */
package app.core3;

import android.content.Context;

import app.sorting.EventRecord;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeListener implements EventListener2 {

    public final ArrayList<EventListener2> listeners = new ArrayList();

    public CompositeListener(Context context, LoggingOptions options) {
        // Throws NullPointerException at once when options is null.
        options.getClass();

        listeners.add(new UiConfigRepository(context, options));
    }

    @Override
    public final void onEvent(EventRecord event) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((EventListener2) it.next()).onEvent(event);
        }
    }
}
