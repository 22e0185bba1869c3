/*
 * Keeps the suspended state of HKMainActivity.startFaceFlow: the activity, the resumed value and a
 * label. When resumed, invokeSuspend records the value and calls startFaceFlow again with a null
 * face capture state and this object. A finished result is wrapped in a kotlin Result, while the
 * suspension marker is returned as it is.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.HKMainActivity;
import co.belrabex.hyperkyc.ui.models.WorkflowUIState;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.HKMainActivity", f = "HKMainActivity.kt", l = {1653}, m = "startFaceFlow-gIAlu-s")
public final class StartFaceFlowContinuation extends ContinuationImpl {
    public int label;
    public final HKMainActivity activity;
    public Object result;
    public StartFaceFlowContinuation(HKMainActivity activity, Continuation<? super StartFaceFlowContinuation> $completion) {
        super((Continuation<Object>) $completion);
        this.activity = activity;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        Object objStartFaceFlow;
        this.result = $result;
        // The sign bit marks a resume, so startFaceFlow picks up this continuation instead of
        // wrapping it in a new one.
        this.label |= Integer.MIN_VALUE;
        objStartFaceFlow = HKMainActivity.startFaceFlow(this.activity, (WorkflowUIState.FaceCapture) null, this);
        return objStartFaceFlow == CoroutineSingletons.COROUTINE_SUSPENDED ? objStartFaceFlow : new Result(objStartFaceFlow);
    }
}
