/*
 * Routes clicks to one of ten behaviours chosen by the kind, each casting the single stored target
 * to the type that branch needs. Most call a static handler with the target and the view, while
 * the last two act on a feedback button or dialog directly.
 */
package app.listeners;

import android.content.Context;
import android.view.View;

import co.belrabex.hyperkyc.b2_2;
import co.belrabex.hyperkyc.i1_2;
import co.belrabex.hyperkyc.j1_2;
import co.belrabex.hyperkyc.m0_2;
import co.belrabex.hyperkyc.ui.HKMainActivity;
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity;
import co.belrabex.hyperkyc.v9_2;
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity;

import io.sentry.android.core.SentryUserFeedbackButton;
import io.sentry.android.core.SentryUserFeedbackDialog;

/**
 * Forwards clicks to the handler chosen by kind, passing the stored target.
 */

public final class ViewClickListener implements View.OnClickListener {

  public final Object target;
  public final int kind;

  public ViewClickListener(int kind, Object handler) {
    this.kind = kind;
    this.target = handler;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        b2_2.a((b2_2) target, view);
        return;
      case 1:
        b2_2.j_2.a_2.a((b2_2.j_2) target, view);
        return;
      case 2:
        i1_2.a_2.a((j1_2) target, view);
        return;
      case 3:
        m0_2.a((m0_2) target, view);
        return;
      case 4:
        v9_2.a((v9_2) target, view);
        return;
      case 5:
        HKMainActivity.a((HKMainActivity) target, view);
        return;
      case 6:
        WorkflowLoadingActivity.a((WorkflowLoadingActivity) target, view);
        return;
      case 7:
        HKConfigLoadingActivity.a((HKConfigLoadingActivity) target, view);
        return;
      // Shows a new feedback dialog built on the button's context first, then passes the same
      // click on to the button's own listener field a when one is set, so both happen for a single
      // tap.
      case 8:
        {
          // reads the button class's static state before use
          int ignored = SentryUserFeedbackButton.b;
          SentryUserFeedbackButton button = (SentryUserFeedbackButton) target;
          Context context = button.getContext();
          new SentryUserFeedbackDialog(context).show();
          View.OnClickListener delegate = button.a;
          if (delegate != null) {
            delegate.onClick(view);
          }
          return;
        }
      // Every kind above 8, and any negative kind, ends here and needs the target to be the dialog
      // to cancel.
      default:
        ((SentryUserFeedbackDialog) target).cancel();
        return;
    }
  }
}
