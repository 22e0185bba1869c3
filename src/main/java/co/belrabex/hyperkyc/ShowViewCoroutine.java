/*
 * Coroutine body that makes one view visible. Following the suspend-lambda pattern, invoke builds
 * a fresh instance through create, bound to the same view, and runs invokeSuspend on it.
 * invokeSuspend first rethrows any failure carried in the result, then sets the view to VISIBLE.
 * It has no suspension point, so it completes in a single step.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(
   c = "co.belrabex.hyperkyc.ui.SessionConsentFragment$onViewCreated$2$1",
   f = "SessionConsentFragment.kt",
   l = {},
   m = "invokeSuspend"
)
public final class ShowViewCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
   public final View view;

   public ShowViewCoroutine(View view, Continuation<? super ShowViewCoroutine> continuation) {
      // The arity 2 matches the two parameters of Function2: the scope and the continuation.
      super(2, (Continuation) continuation);
      this.view = view;
   }

   @Override
   @NotNull
   public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> completion) {
      return (Continuation) new ShowViewCoroutine(view, (Continuation) completion);
   }

   @Override
   public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
      return ((ShowViewCoroutine) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      ResultKt.throwOnFailure(result);
      view.setVisibility(View.VISIBLE);
      return Unit.INSTANCE;
   }
}
