package app.listeners;

import android.webkit.ValueCallback;

import co.belrabex.hyperkyc.v2_2;
import co.belrabex.hyperkyc.x2_2;

import kotlin.jvm.functions.Function0;

/**
 * Passes a received string value and the stored callback to the handler chosen by kind.
 */
public final class FunctionValueCallback implements ValueCallback {

  public final Function0 callback;
  public final int kind;

  public FunctionValueCallback(int kind, Function0 callback) {
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final void onReceiveValue(Object result) {
    // Kind 0 goes to v2_2.a and any other kind to x2_2.a. Both get the callback first and the
    // value cast to String.
    switch (kind) {
      case 0:
        v2_2.a(callback, (String) result);
        return;
      default:
        x2_2.a(callback, (String) result);
        return;
    }
  }
}
