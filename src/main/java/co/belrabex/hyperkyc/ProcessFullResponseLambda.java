/*
 * A function of a scope and a completion that calls ActivityResultHelper.onFullResponseProcessed
 * on the captured HKWebCoreActivity and returns Unit. create makes a new instance tied to the same
 * activity, and invoke builds one and runs its body at once.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.D_2;

@dc.e_2(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity$processFullResponse$2", f = "HKWebCoreActivity.kt", l = {}, m = "invokeSuspend")
public final class ProcessFullResponseLambda extends dc.i_2 implements Function2<D_2, bc.b_2<? super Unit>, Object> {
   public final HKWebCoreActivity activity;

   public ProcessFullResponseLambda(HKWebCoreActivity activity, bc.b_2<? super ProcessFullResponseLambda> completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   @NotNull
   public final bc.b_2<Unit> create(@Nullable Object value, @NotNull bc.b_2<?> completion) {
      return (bc.b_2)(new ProcessFullResponseLambda(this.activity, (bc.b_2) completion));
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Casts the scope and completion; arguments of other types throw ClassCastException.
      return ((ProcessFullResponseLambda)this.create((D_2) scope, (bc.b_2)completion)).invokeSuspend(Unit.a);
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      cc.a_2 suspended = cc.a_2.COROUTINE_SUSPENDED;
      p6.x_2.b(result);
      // Nothing here suspends, so the body finishes and returns Unit in one step.
      ActivityResultHelper.onFullResponseProcessed(this.activity);
      return Unit.a;
   }
}
