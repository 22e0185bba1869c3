/*
 * Routes clicks to one of six static handlers, passing a stored target, two stored arguments and
 * the clicked view; the kind picks the handler and fixes the types each stored object is cast to.
 */
package app.listeners;

import android.view.View;
import android.widget.MediaController;

import co.belrabex.hyperkyc.b2_2;
import co.belrabex.hyperkyc.ca_2;
import co.belrabex.hyperkyc.e6_2;
import co.belrabex.hyperkyc.n5_2;
import co.belrabex.hyperkyc.ui.HKMainActivity;
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity;
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function0;

/**
 * Forwards clicks, with three stored arguments, to the handler chosen by kind.
 */
public final class MultiClickListener implements View.OnClickListener {

  public final Object arg1, arg2, target;
  public final int kind;

  /**
   * Always builds kind 1, so the b2_2.j_2 handler, the b2_2.j_2.b_2 argument and the b2_2 argument
   * line up with the casts in that branch.
   */
  public MultiClickListener(b2_2.j_2 handler, b2_2.j_2.b_2 caller, b2_2 with) {
    this.kind = 1;
    this.target = handler;
    this.arg1 = caller;
    this.arg2 = with;
  }

  /**
   * The second argument is stored as arg2 and the fourth as arg1; kind 4 and the default branch
   * cast arg2 to Integer and arg1 to String, so callers must pass them in that order.
   */
  public MultiClickListener(Object handler, Object with, int kind, Object caller) {
    this.kind = kind;
    this.target = handler;
    this.arg2 = with;
    this.arg1 = caller;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        b2_2.f_2.a((TextInputEditText) target, (b2_2) arg2, (b2_2.f_2) arg1, view);
        return;
      case 1:
        b2_2.j_2.b_2.a((b2_2.j_2) target, (b2_2.j_2.b_2) arg1, (b2_2) arg2, view);
        return;
      case 2:
        ca_2.a((MediaController) target, (e6_2) arg2, (ca_2) arg1, view);
        return;
      case 3:
        HKMainActivity.a((n5_2) target, (HKMainActivity) arg2, (Function0) arg1, view);
        return;
      case 4:
        WorkflowLoadingActivity.a((WorkflowLoadingActivity) target, (Integer) arg2, (String) arg1, view);
        return;
      default:
        HKConfigLoadingActivity.a((HKConfigLoadingActivity) target, (Integer) arg2, (String) arg1, view);
        return;
    }
  }
}
