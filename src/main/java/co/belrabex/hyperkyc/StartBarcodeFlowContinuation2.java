/*
 * Saves the suspended state of HKWebCoreActivity.startBarcodeFlow so the coroutine can resume at
 * that point. On resume, invokeSuspend stores the value, sets the sign bit of label so the call
 * reuses this object, and calls startBarcodeFlow again with a null capture state. Unless that call
 * suspends again, its value is wrapped in a kotlin Result before it is returned.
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

@DebugMetadata(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity", f = "HKWebCoreActivity.kt", l = {1268}, m = "startBarcodeFlow-gIAlu-s")
public final class StartBarcodeFlowContinuation2 extends ContinuationImpl {
    public int label;
    public final HKWebCoreActivity activity;
    public Object result;
    public StartBarcodeFlowContinuation2(HKWebCoreActivity activity, Continuation<? super StartBarcodeFlowContinuation2> $completion) {
        super((Continuation<Object>) $completion);
        this.activity = activity;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        Object objStartBarcodeFlow;
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        objStartBarcodeFlow = HKWebCoreActivity.startBarcodeFlow(this.activity, (WorkflowUIState.BarcodeCapture) null, this);
        // COROUTINE_SUSPENDED is passed through unwrapped, because wrapping it in a Result would
        // hide the suspension from the caller.
        return objStartBarcodeFlow == CoroutineSingletons.COROUTINE_SUSPENDED ? objStartBarcodeFlow : new Result(objStartBarcodeFlow);
    }
}
