/*
 * Routes clicks to b9_2.a for kind 0 or to b9_2.b for any other kind, passing the stored b9_2
 * instance and the clicked view.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.b9_2;

/**
 * Forwards clicks to one of two b9_2 handlers, chosen by kind.
 */

public final class SwitchableClickListener implements View.OnClickListener {

  public final b9_2 fragment;
  public final int kind;

  public SwitchableClickListener(b9_2 caller, int kind) {
    this.kind = kind;
    this.fragment = caller;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        b9_2.a(fragment, view);
        return;
      default:
        b9_2.b(fragment, view);
        return;
    }
  }
}
