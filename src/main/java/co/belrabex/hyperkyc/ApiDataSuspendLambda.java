/*
 * Runs as a coroutine body that turns one OkHttp Response into HyperKycData.APIData by passing it
 * to the companion's from$hyperkyc. invoke builds a fresh instance through create, bound to the
 * caller's continuation, and runs invokeSuspend at once with Unit. Nothing in the body suspends,
 * so the APIData is returned directly.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.data.models.result.HyperKycData;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.ui.viewmodels.VideoStatementV2VM$validateCheck$4$apiData$1", f = "VideoStatementV2VM.kt", l = {}, m = "invokeSuspend")
public final class ApiDataSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super HyperKycData.APIData>, Object> {
    // The response captured at construction; create hands the same reference to each copy.
    public final Response $response;

    // The arity 2 given to the superclass matches the two parameters of Function2: the scope and
    // the continuation.
    public ApiDataSuspendLambda(Response response, Continuation<? super ApiDataSuspendLambda> continuation) {
        super(2, (Continuation) continuation);
        this.$response = response;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @NotNull
    public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> continuation) {
        // The value argument is ignored; the copy differs from this one only in its continuation.
        return (Continuation) new ApiDataSuspendLambda(this.$response, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super HyperKycData.APIData> continuation) {
        return ((ApiDataSuspendLambda) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the coroutine was resumed with one, so a failed result never
        // reaches the conversion below.
        ResultKt.throwOnFailure(result);
        return HyperKycData.APIData.Companion.from$hyperkyc(this.$response);
    }
}
