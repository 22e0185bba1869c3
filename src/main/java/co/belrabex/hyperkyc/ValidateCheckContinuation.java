/*
 * Holds the paused state of VideoStatementV2VM.validateCheck. The view model, the API call, the
 * n_2 step, the payload, the response, the check state and an index are kept here between
 * suspensions. On resume, the result is stored, the label is marked and validateCheck is
 * re-entered with this frame.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.models.WorkflowUIState;

import kc.n_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.viewmodels.VideoStatementV2VM", f = "VideoStatementV2VM.kt", l = {502, 509}, m = "validateCheck")
public final class ValidateCheckContinuation extends ContinuationImpl {
    public WorkflowUIState.ApiCall apiCall;
    public int label;
    public Object result;
    public VideoStatementV2VM.CheckState resultState;
    public n_2 step;
    public VideoStatementV2VM viewModel;
    public Object payload;
    public Response response;
    public int index;
    public final VideoStatementV2VM this$0;

    public ValidateCheckContinuation(VideoStatementV2VM viewModel, Continuation<? super ValidateCheckContinuation> continuation) {
        super((Continuation) continuation);
        this.this$0 = viewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        this.result = result;
        // Setting the sign bit tells validateCheck that this frame is a resume, so it reuses these
        // fields instead of building a new frame.
        this.label |= Integer.MIN_VALUE;
        return VideoStatementV2VM.validateCheck(this.this$0, null, null, null, this);
    }
}
