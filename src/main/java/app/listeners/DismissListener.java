/*
 * Relays a dialog's dismissal to ib_2.a, passing the handler object given at construction and the
 * dismissed dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import co.belrabex.hyperkyc.ib_2;
import co.belrabex.hyperkyc.ib_2$b_2$a;

/**
 * Forwards dialog dismissal to ib_2.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

  public final ib_2$b_2$a action;

  public DismissListener(ib_2$b_2$a handler) {
    this.action = handler;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    ib_2.a(action, dialogInterface);
  }
}
