/*
 * Keeps the suspended state of HKWebCoreActivity.startFaceFlow: the activity, the resumed value
 * and a label. When resumed, invokeSuspend stores the value and calls startFaceFlow again with a
 * null face capture state and this object. Unless that call suspends again, its value comes back
 * wrapped in a kotlin Result.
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

@DebugMetadata(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity", f = "HKWebCoreActivity.kt", l = {1318}, m = "startFaceFlow-gIAlu-s")
public final class WebFaceFlowContinuation extends ContinuationImpl {
    public int label;
    public final HKWebCoreActivity activity;
    public Object result;
    public WebFaceFlowContinuation(HKWebCoreActivity activity, Continuation<? super WebFaceFlowContinuation> $completion) {
        super((Continuation<Object>) $completion);
        this.activity = activity;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        Object objStartFaceFlow;
        this.result = $result;
        // Setting the sign bit marks a resume, so startFaceFlow reuses this object rather than
        // allocating a fresh continuation.
        this.label |= Integer.MIN_VALUE;
        objStartFaceFlow = HKWebCoreActivity.startFaceFlow(this.activity, (WorkflowUIState.FaceCapture) null, this);
        return objStartFaceFlow == CoroutineSingletons.COROUTINE_SUSPENDED ? objStartFaceFlow : new Result(objStartFaceFlow);
    }
}
