/*
 * Stores the suspended state of VideoStatementFragment.evaluateResults: the fragment, an L$0 slot,
 * the resumed value and a label. When resumed, invokeSuspend records the value and calls
 * evaluateResults again with this object, which returns its result directly.
 */
package co.belrabex.hyperkyc;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.VideoStatementFragment", f = "VideoStatementFragment.kt", l = {415}, m = "evaluateResults")
public final class EvaluateResultsContinuation extends ContinuationImpl {
    public VideoStatementFragment L$0;
    public Object result;
    public int label;
    public final VideoStatementFragment outer;
    public EvaluateResultsContinuation(VideoStatementFragment this$0, Continuation<? super EvaluateResultsContinuation> $completion) {
        super((Continuation<Object>) $completion);
        this.outer = this$0;
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        this.result = $result;
        // Setting the sign bit marks this continuation as being resumed, so evaluateResults reuses
        // it instead of creating a new one.
        this.label |= Integer.MIN_VALUE;
        return VideoStatementFragment.evaluateResults(this.outer, this);
    }
}
