/*
 * Wraps an Android Context in a final field set once when the holder is built.
 */
package app.handlers;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
