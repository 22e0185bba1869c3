/*
 * Resume frame for HKWebCoreActivity's initHyperSnap, built on Kotlin's ContinuationImpl; the
 * annotation ties it to that method for debugging. It holds the activity it was made for, a second
 * activity field, the latest result and a label. When resumed, it stores the result, sets the
 * label's sign bit and calls initHyperSnap again with this frame.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity", f = "HKWebCoreActivity.kt", l = {1662}, m = "initHyperSnap")
public final class InitHyperSnapContinuation2 extends ContinuationImpl {
   public Object suspendResult;

   public int label;
   public HKWebCoreActivity webActivity;
   public final HKWebCoreActivity activity;

   public InitHyperSnapContinuation2(HKWebCoreActivity activity, Continuation<? super InitHyperSnapContinuation2> completion) {
      super((Continuation) completion);
      this.activity = activity;
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      this.suspendResult = result;
      this.label |= Integer.MIN_VALUE;
      return HKWebCoreActivity.initHyperSnap(this.activity, this);
   }
}
