package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.m1;

/**
 * Forwards clicks to one of two m1 handlers, chosen by kind.
 */

public final class PrimaryClickListener implements View.OnClickListener {

  public final int kind;
  public final m1 fragment;

  public PrimaryClickListener(m1 caller, int kind) {
    this.kind = kind;
    this.fragment = caller;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 calls m1.a. Any other kind calls m1.b, each with the stored fragment.
    switch (kind) {
      case 0:
        m1.a(this.fragment, view);
        return;
      default:
        m1.b(this.fragment, view);
        return;
    }
  }
}
