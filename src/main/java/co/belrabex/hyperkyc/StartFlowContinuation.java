/*
 * Holds the suspended state named for startFlow on HKMainActivity: the activity, an L$0 slot, the
 * resumed value and a label. On resume, invokeSuspend records the value, sets the sign bit of
 * label, and re-enters through HKMainActivity.validateConfig, returning that call's result without
 * wrapping it.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.HKMainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.HKMainActivity", f = "HKMainActivity.kt", l = {731}, m = "startFlow")
public final class StartFlowContinuation extends ContinuationImpl {
    public HKMainActivity L$0;
    public Object result;
    public int label;
    public final HKMainActivity outer;
    public StartFlowContinuation(HKMainActivity this$0, Continuation<? super StartFlowContinuation> $completion) {
        super((Continuation<Object>) $completion);
        this.outer = this$0;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return HKMainActivity.validateConfig(this.outer, this);
    }
}
