/*
 * Relays IME editor actions from a text field to a static handler chosen by kind, and returns that
 * handler's answer as whether the action was consumed.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import co.belrabex.hyperkyc.b2_2;
import co.belrabex.hyperkyc.n_2;
import co.belrabex.hyperkyc.ui.custom.IMEAwareTextInputEditText;

/**
 * Forwards editor actions of a text field to the handler chosen by kind.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

  public final IMEAwareTextInputEditText field;
  public final int kind;

  public EditorActionListener(IMEAwareTextInputEditText editText, int kind) {
    this.kind = kind;
    this.field = editText;
  }

  @Override
  public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    switch (kind) {
      case 0:
        return b2_2.o_2.a(field, textView, i, keyEvent);
      default:
        // Any kind other than 0 casts the stored field to n_2, so such listeners must be built
        // with an n_2 instance.
        return n_2.a((n_2) field, textView, i, keyEvent);
    }
  }
}
