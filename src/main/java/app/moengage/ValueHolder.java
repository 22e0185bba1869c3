/*
 * A mutable one-value box whose setter locks on the holder; the int constructor fills it with a
 * fresh Object, and mode 2 also creates a main-looper Handler whose callback refers to this
 * holder.
 */
package app.moengage;

import android.os.Handler;
import android.os.Looper;

import app.handler.MainThreadCallback;

import kotlin.Unit;

public final class ValueHolder {
    public Object value;
    public static ValueHolder instance ;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public void setValue(Object value) {
        synchronized (this) {
            this.value = value;
            Unit done = Unit.INSTANCE;
        }
    }

    public ValueHolder(int mode) {
        switch (mode) {
            case 2:
                // Also wires a main-looper handler back to this holder.
                this.value = new Object();
                // The Handler is not kept in a field; only its callback holds a reference to this
                // holder.
                new Handler(Looper.getMainLooper(), new MainThreadCallback(2, this));
                return;
            default:
                this.value = new Object();
                return;
        }
    }
}
