/*
 * Keeps the suspended state of HKWebCoreActivity.startDocFlow: the activity, the resumed value and
 * a label. When resumed, invokeSuspend stores the value, flags the label, and calls startDocFlow
 * again with a null document capture state and this object. Any value other than the suspension
 * marker is wrapped in a kotlin Result.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.models.WorkflowUIState;
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity", f = "HKWebCoreActivity.kt", l = {1182}, m = "startDocFlow-gIAlu-s")
public final class StartDocFlowContinuation2 extends ContinuationImpl {
    public int label;
    public final HKWebCoreActivity activity;
    public Object result;
    public StartDocFlowContinuation2(HKWebCoreActivity activity, Continuation<? super StartDocFlowContinuation2> $completion) {
        super((Continuation<Object>) $completion);
        this.activity = activity;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        Object objStartDocFlow;
        this.result = $result;
        // The sign bit tells startDocFlow that this continuation is being resumed, so it is reused
        // rather than replaced.
        this.label |= Integer.MIN_VALUE;
        objStartDocFlow = HKWebCoreActivity.startDocFlow(this.activity, (WorkflowUIState.DocCapture) null, this);
        return objStartDocFlow == CoroutineSingletons.COROUTINE_SUSPENDED ? objStartDocFlow : new Result(objStartDocFlow);
    }
}
