/*
 * Routes each click to ba_2.a for kind 0 or to ba_2.b for any other kind, passing the stored ba_2
 * instance and the clicked view.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.ba_2;

/**
 * Forwards clicks to one of two ba_2 handlers, chosen by kind.
 */

public final class ActionClickListener implements View.OnClickListener {

  public final int kind;
  public final ba_2 sheetFragment;

  public ActionClickListener(ba_2 caller, int kind) {
    this.kind = kind;
    this.sheetFragment = caller;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        ba_2.a(this.sheetFragment, view);
        return;
      default:
        ba_2.b(this.sheetFragment, view);
        return;
    }
  }
}
