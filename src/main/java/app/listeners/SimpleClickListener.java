/*
 * Routes clicks to f9_2.a for kind 0 or to f9_2.b for any other kind, passing the stored f9_2
 * instance and the clicked view.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.f9_2;

/**
 * Forwards clicks to one of two f9_2 handlers, chosen by kind.
 */

public final class SimpleClickListener implements View.OnClickListener {

  public final int kind;
  public final f9_2 sheetFragment;

  public SimpleClickListener(f9_2 caller, int kind) {
    this.kind = kind;
    this.sheetFragment = caller;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        f9_2.a(this.sheetFragment, view);
        return;
      default:
        f9_2.b(this.sheetFragment, view);
        return;
    }
  }
}
