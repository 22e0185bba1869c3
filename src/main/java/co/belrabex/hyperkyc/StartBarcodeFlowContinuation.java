/*
 * Holds the paused state of HKMainActivity.startBarcodeFlow: the activity, the step label and the
 * latest result. On resume, invokeSuspend stores the result, flags the label and calls
 * startBarcodeFlow again with this object, which reads these fields to continue where it stopped.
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

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.HKMainActivity", f = "HKMainActivity.kt", l = {1610}, m = "startBarcodeFlow-gIAlu-s")
public final class StartBarcodeFlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HKMainActivity this$0;

    public StartBarcodeFlowContinuation(HKMainActivity activity, Continuation<? super StartBarcodeFlowContinuation> continuation) {
        super((Continuation) continuation);
        this.this$0 = activity;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        this.result = result;
        // The high bit marks a resume, so startBarcodeFlow reuses this frame.
        this.label |= Integer.MIN_VALUE;
        // The BarcodeCapture argument is passed as null; the resumed call takes what it needs from
        // this frame.
        Object startBarcodeFlow = HKMainActivity.startBarcodeFlow(this.this$0, (WorkflowUIState.BarcodeCapture) null, this);
        // A suspension marker is passed up unchanged; any finished value is wrapped in
        // kotlin.Result before it is returned.
        return startBarcodeFlow == CoroutineSingletons.COROUTINE_SUSPENDED ? startBarcodeFlow : new Result(startBarcodeFlow);
    }
}
