/*
 * A function of a scope and a completion that hands the captured HKWebCoreActivity a
 * WebViewNativeResponse and ends with Unit. create makes a fresh instance tied to the same
 * activity, and invoke builds one and runs its body at once.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse;
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.D_2;

@dc.e_2(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity$extractBrowserErrorDetails$3", f = "HKWebCoreActivity.kt", l = {}, m = "invokeSuspend")
public final class ExtractErrorDetailsLambda extends dc.i_2 implements Function2<D_2, bc.b_2<? super Unit>, Object> {
   public final HKWebCoreActivity activity;

   public ExtractErrorDetailsLambda(HKWebCoreActivity activity, bc.b_2<? super ExtractErrorDetailsLambda> completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   @NotNull
   public final bc.b_2<Unit> create(@Nullable Object value, @NotNull bc.b_2<?> completion) {
      // Ignores the incoming value; each call yields a new instance that shares the activity but
      // no other state.
      return (bc.b_2)(new ExtractErrorDetailsLambda(this.activity, (bc.b_2) completion));
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Casts the scope and completion, so arguments of other types throw ClassCastException, then
      // runs the body with Unit as its input.
      return ((ExtractErrorDetailsLambda)this.create((D_2) scope, (bc.b_2)completion)).invokeSuspend(Unit.a);
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      cc.a_2 suspended = cc.a_2.COROUTINE_SUSPENDED;
      p6.x_2.b(result);
      // Passes the response to postNativeResponse; nothing here suspends, so Unit is returned in
      // one pass.
      this.activity.postNativeResponse(new WebViewNativeResponse(null, null, null, true, 7, null));
      return Unit.a;
   }
}
