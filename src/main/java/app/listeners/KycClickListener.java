package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.n8_2;

/**
 * Forwards clicks to one of two n8_2 handlers, chosen by kind.
 */

public final class KycClickListener implements View.OnClickListener {

  public final n8_2 target;
  public final int kind;

  public KycClickListener(n8_2 handler, int kind) {
    this.kind = kind;
    this.target = handler;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 calls n8_2.a. Every other kind, not just 1, calls n8_2.b.
    switch (kind) {
      case 0:
        n8_2.a(target, view);
        return;
      default:
        n8_2.b(target, view);
        return;
    }
  }
}
