/*
 * Routes clicks to ca_2.a for kind 0 or to ca_2$d$a.a for any other kind, each time passing the
 * stored ca_2 instance and the clicked view.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.ca_2;
import co.belrabex.hyperkyc.ca_2$d$a;

/**
 * Forwards clicks to one of two ca_2 handlers, chosen by kind.
 */

public final class DispatchClickListener implements View.OnClickListener {

  public final int kind;
  public final ca_2 caller;

  public DispatchClickListener(ca_2 with, int kind) {
    this.kind = kind;
    this.caller = with;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        ca_2.a(caller, view);
        return;
      default:
        ca_2$d$a.a(caller, view);
        return;
    }
  }
}
