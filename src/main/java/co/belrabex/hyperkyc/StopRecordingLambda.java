/*
 * A function of a scope and a completion that calls VideoStatementV2Fragment.finishRecording on
 * the captured fragment and returns Unit. create builds a fresh instance for the same fragment and
 * ignores the value passed in; invoke creates one and runs its body at once.
 */
package co.belrabex.hyperkyc;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.D_2;

@dc.e_2(c = "co.belrabex.hyperkyc.ui.VideoStatementV2Fragment$stopRecording$4$1", f = "VideoStatementV2Fragment.kt", l = {}, m = "invokeSuspend")
public final class StopRecordingLambda extends dc.i_2 implements Function2<D_2, bc.b_2<? super Unit>, Object> {
   public final VideoStatementV2Fragment fragment;

   public StopRecordingLambda(VideoStatementV2Fragment fragment, bc.b_2<? super StopRecordingLambda> completion) {
      super(2, completion);
      this.fragment = fragment;
   }

   @Override
   @NotNull
   public final bc.b_2<Unit> create(@Nullable Object value, @NotNull bc.b_2<?> completion) {
      return (bc.b_2)(new StopRecordingLambda(this.fragment, (bc.b_2) completion));
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Casts the scope and completion, so other types throw ClassCastException.
      return ((StopRecordingLambda)this.create((D_2) scope, (bc.b_2)completion)).invokeSuspend(Unit.a);
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      cc.a_2 suspended = cc.a_2.COROUTINE_SUSPENDED;
      p6.x_2.b(result);
      // finishRecording is called statically, with the fragment as its argument; nothing here
      // suspends, so Unit comes back in one pass.
      VideoStatementV2Fragment.finishRecording(this.fragment);
      return Unit.a;
   }
}
