/*
 * Routes clicks to one of three static g0_2 handlers, each given both stored targets and the
 * clicked view; the kind picks the handler.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.g0_2;
import co.belrabex.hyperkyc.r5_2;

/**
 * Forwards clicks, with both stored targets, to the g0_2 handler chosen by kind.
 */

public final class TwoTargetClickListener implements View.OnClickListener {

  public final g0_2 fragment;
  public final r5_2 binding;
  public final int kind;

  /**
   * Builds kind 0, whose handler takes the r5_2 target before the g0_2 one; kind 1 calls the
   * overload that takes them in the other order.
   */
  public TwoTargetClickListener(r5_2 caller, g0_2 with) {
    this.kind = 0;
    this.binding = caller;
    this.fragment = with;
  }

  public TwoTargetClickListener(g0_2 with, r5_2 caller, int kind) {
    this.kind = kind;
    this.fragment = with;
    this.binding = caller;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        g0_2.a(binding, fragment, view);
        return;
      case 1:
        g0_2.a(fragment, binding, view);
        return;
      default:
        g0_2.b(fragment, binding, view);
        return;
    }
  }
}
