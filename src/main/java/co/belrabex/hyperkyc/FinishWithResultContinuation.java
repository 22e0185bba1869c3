/*
 * Resume frame for performFinishReview inside BaseActivity's finishWithResult work, built on
 * Kotlin's ContinuationImpl. Its fields carry values across a suspension: scope, activity, session
 * id, result data, flags, message and retry count. When resumed, it stores the result, flags the
 * label and calls performFinishReview again. This frame is passed in, and every other argument is
 * null or false.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.data.models.result.HyperKycData;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.BaseActivity$finishWithResult$6", f = "BaseActivity.kt", l = {271, 273}, m = "invokeSuspend$performFinishReview")
public final class FinishWithResultContinuation extends ContinuationImpl {
   public Object suspendResult;

   public int label;
   public CoroutineScope scope;
   public HyperKycBaseActivity handler;

   public String sessionId;
   public HyperKycData result;
   public boolean isSuspended;
   public String message;
   public Integer retryCount;

   public FinishWithResultContinuation(Continuation<? super FinishWithResultContinuation> completion) {
      super((Continuation) completion);
   }

   @Override
   @Nullable
   public final Object invokeSuspend(@NotNull Object result) {
      this.suspendResult = result;
      // Sets the sign bit while leaving the low bits of label as they were.
      this.label |= Integer.MIN_VALUE;
      return HyperKycBaseActivity.WorkflowResultHandler.performFinishReview(null, null, null, null, null, this, null, false, false);
   }
}
