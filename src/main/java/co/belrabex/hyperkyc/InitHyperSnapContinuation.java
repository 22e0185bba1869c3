/*
 * Holds resume state for HKMainActivity's initHyperSnap: the owning activity, a second activity
 * field, the last result and a label. When resumed, it stores the result, sets the label's sign
 * bit and calls initHyperSnap again through its accessor, passing this object.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.HKMainActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@dc.e_2(
   c = "co.belrabex.hyperkyc.ui.HKMainActivity",
   f = "HKMainActivity.kt",
   l = {427},
   m = "initHyperSnap"
)
public final class InitHyperSnapContinuation extends dc.c_2 {
   public final HKMainActivity activity;
   public HKMainActivity mainActivity;
   public Object suspendResult;

   public int label;

   public InitHyperSnapContinuation(HKMainActivity activity, bc.b_2<? super InitHyperSnapContinuation> completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      this.suspendResult = result;
      this.label |= Integer.MIN_VALUE;
      return HKMainActivity.access$initHyperSnap(this.activity, this);
   }
}
