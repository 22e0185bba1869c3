/*
 * Routes clicks to g9_2.a or ib_2.a, passing the boolean given at construction, the stored j_2
 * instance and the clicked view.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.f9_2;
import co.belrabex.hyperkyc.g9_2;
import co.belrabex.hyperkyc.ib_2;
import co.belrabex.hyperkyc.j_2;

/**
 * Forwards clicks, with a stored flag, to the handler chosen by kind.
 */

public final class FlagClickListener implements View.OnClickListener {

  public final int kind;
  public final boolean isSubmitField;
  public final j_2 fragment;

  public FlagClickListener(boolean isSubmitField, j_2 fragment, int kind) {
    this.kind = kind;
    this.isSubmitField = isSubmitField;
      this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 needs the stored instance to be an f9_2 and other kinds an ib_2; a mismatch throws
    // ClassCastException on click.
    switch (kind) {
      case 0:
        g9_2.a(isSubmitField, (f9_2) fragment, view);
        return;
      default:
        ib_2.a(isSubmitField, (ib_2) fragment, view);
        return;
    }
  }
}
