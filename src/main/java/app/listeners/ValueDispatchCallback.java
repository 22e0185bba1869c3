/*
 * Relays a value delivered by a web view callback to the stored target; the kind decides the
 * target's type and whether the value is treated as a String or a Boolean.
 */
package app.listeners;

import android.webkit.ValueCallback;

import co.belrabex.hyperkyc.data.network.OffScreenWebView$startWebCoreCaching$1$1$1$1;
import co.belrabex.hyperkyc.l4_2;
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import results.BooleanResultCallback;
import results.StringResultCallback;

/**
 * Forwards a received web view value to the stored target, chosen by kind.
 */

public final class ValueDispatchCallback implements ValueCallback {

    public final int kind;
    public final Object target;

    public ValueDispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (kind) {
            case 0:
                l4_2.a((HKWebCoreActivity) target, (String) value);
                return;
            case 1:
                OffScreenWebView$startWebCoreCaching$1$1$1$1.a((OffScreenWebView$startWebCoreCaching$1$1$1$1) target, (String) value);
                return;
            case 2:
                ((BooleanResultCallback) target).onResult((Boolean) value);
                return;
            default:
                ((StringResultCallback) target).onResult((String) value);
                return;
        }
    }
}
