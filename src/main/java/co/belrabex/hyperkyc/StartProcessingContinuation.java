/*
 * Holds resume state for TemplateSource.startProcessing: the owner it calls back, a second
 * TemplateSource field, a flag, the latest result and a label. When resumed, it stores the result
 * and sets the label's sign bit. It then calls startProcessing again with this object, passing
 * null, zero or false for every other argument.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@dc.e_2(
   c = "co.belrabex.hyperkyc.ui.viewmodels.VideoStatementV2VM",
   f = "VideoStatementV2VM.kt",
   l = {134},
   m = "startProcessing$hyperkyc_release"
)
public final class StartProcessingContinuation extends dc.c_2 {
   public TemplateSource source;
   public boolean flag;
   public Object suspendResult;

   public int label;
   public final TemplateSource owner;

   public StartProcessingContinuation(TemplateSource owner, bc.b_2<? super StartProcessingContinuation> completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      this.suspendResult = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.startProcessing(null, null, null, null, 0L, 0L, false, null, null, this);
   }
}
