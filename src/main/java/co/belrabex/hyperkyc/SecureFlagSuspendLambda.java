/*
 * Runs as a coroutine body that passes an HKWebCoreActivity and a boolean to
 * ActivityResultHelper.setSecureFlag, then registers that helper's listeners for the activity.
 * invoke creates a fresh copy bound to the caller's continuation and runs it at once with Unit.
 * Nothing in the body suspends, so it returns Unit directly. The activity and the boolean are
 * fixed at construction and carried unchanged into every copy.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity$setSecureFlagForActivities$2", f = "HKWebCoreActivity.kt", l = {}, m = "invokeSuspend")
public final class SecureFlagSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final HKWebCoreActivity activity;
    // Passed unchanged both to setSecureFlag and to the SecureFlagSetter2 callback, so both see
    // the same value.
    public final boolean secure;

    public SecureFlagSuspendLambda(HKWebCoreActivity activity, boolean secure, Continuation<? super SecureFlagSuspendLambda> continuation) {
        // Arity 2 matches Function2's scope and continuation parameters.
        super(2, (Continuation) continuation);
        this.activity = activity;
        this.secure = secure;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @NotNull
    public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> continuation) {
        // The copy keeps the same activity reference and boolean; only the continuation changes.
        return (Continuation) new SecureFlagSuspendLambda(this.activity, this.secure, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((SecureFlagSuspendLambda) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown here, so in that case neither the flag nor the listeners are
        // touched.
        ResultKt.throwOnFailure(result);
        HKWebCoreActivity activity = this.activity;
        boolean secure = this.secure;
        // Throws NullPointerException when activity is null, before the flag is set.
        activity.getClass();
        ActivityResultHelper.INSTANCE.setSecureFlag(activity, secure);
        // The observer is registered only after the flag has been applied. It is given three
        // callbacks built on the same activity: each screen created, started and stopped.
        ActivityResultHelper.INSTANCE.registerListeners(activity, new SecureFlagSetter2(activity, secure), new ActivityResumeHandler(activity), new SecureFlagErrorHandler(activity));
        return Unit.INSTANCE;
    }
}
