/*
 * Runs as a coroutine body that writes a byte array to a file path. create copies the captured
 * path and bytes onto a new instance for each caller's continuation, and invoke runs that instance
 * at once with Unit. The body never suspends, so it either returns Unit directly or throws. Any
 * Throwable, checked or not, leaves unchanged through rethrow.
 */
package co.belrabex.hyperkyc;

import java.io.FileOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "co.belrabex.hyperkyc.utils.FormWebViewDriver$createFile$2$1", f = "FormWebViewDriver.kt", l = {}, m = "invokeSuspend")
public final class WriteFileSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // The path handed to FileOutputStream, which creates the file or truncates an existing one.
    public final String $path;
    // Written in full by one write call; an empty array produces an empty file.
    public final byte[] $bytes;

    public WriteFileSuspendLambda(String path, byte[] bytes, Continuation<? super WriteFileSuspendLambda> continuation) {
        super(2, (Continuation) continuation);
        this.$path = path;
        this.$bytes = bytes;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @NotNull
    public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> continuation) {
        return (Continuation) new WriteFileSuspendLambda(this.$path, this.$bytes, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((WriteFileSuspendLambda) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            // Opening throws FileNotFoundException when the path names a directory or the file
            // cannot be created; the outer catch passes it on.
            FileOutputStream fileOutputStream = new FileOutputStream(this.$path);
            byte[] bytes = this.$bytes;
            try {
                fileOutputStream.write(bytes);
                fileOutputStream.close();
                Unit unit = Unit.INSTANCE;
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(fileOutputStream, error);
                }
            }
            CloseableKt.closeFinally(fileOutputStream, null);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Kotlin declares no checked exceptions, so they are passed on unchecked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
