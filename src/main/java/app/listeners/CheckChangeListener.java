/*
 * Relays a compound button's checked change and its new state to a static handler chosen by the
 * kind set in the constructor.
 */
package app.listeners;

import android.widget.CompoundButton;

import co.belrabex.hyperkyc.b2_2;

/**
 * Forwards checked-state changes to the field handler chosen by kind.
 */

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

  public final b2_2.d_2 field;
  public final int kind;

  public CheckChangeListener(b2_2.d_2 caller, int kind) {
    this.kind = kind;
    this.field = caller;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    // Kind 0 needs the stored field to be a b2_2.b_2 and any other kind an n_2, or the cast throws
    // ClassCastException.
    switch (kind) {
      case 0:
        b2_2.b_2.a((b2_2.b_2) field, compoundButton, z);
        return;
      default:
        b2_2.n_2.a((b2_2.n_2) field, compoundButton, z);
        return;
    }
  }
}
