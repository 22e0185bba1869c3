package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.b2_2;

/**
 * Forwards clicks to one of two b2_2 handlers, chosen by kind.
 */
public final class ButtonClickListener implements View.OnClickListener {

  public final int kind;
  public final FormTarget target;

  public ButtonClickListener(FormTarget with, int kind) {
    this.kind = kind;
    this.target = with;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 calls b2_2.a. Any other kind calls b2_2.b, both with the stored target.
    switch (kind) {
      case 0:
        b2_2.a(target, view);
        return;
      default:
        b2_2.b(target, view);
        return;
    }
  }
}
