/*
 * Holds resume state for HKWebCoreActivity's extractBrowserErrorDetails: the activity, the last
 * result and a label. When resumed, it records the result and calls that method again with itself,
 * passing null for the throwable.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@dc.e_2(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity", f = "HKWebCoreActivity.kt", l = {410}, m = "extractBrowserErrorDetails")
public final class ExtractErrorDetailsContinuation extends dc.c_2 {
   public final HKWebCoreActivity webActivity;
   public Object suspendResult;

   public int label;

   public ExtractErrorDetailsContinuation(HKWebCoreActivity activity, bc.b_2<? super ExtractErrorDetailsContinuation> completion) {
      super(completion);
      this.webActivity = activity;
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      this.suspendResult = result;
      // Sets the sign bit and keeps the low bits of label, marking this object as one being
      // resumed rather than a new call.
      this.label |= Integer.MIN_VALUE;
      return HKWebCoreActivity.access$extractBrowserErrorDetails(this.webActivity, (Throwable)null, this);
   }
}
