/*
 * Runs a suspend block on either the Default or the Main dispatcher by wrapping it and calling
 * withContext. The caller suspends until the block finishes, then gets back withContext's result.
 */
package co.belrabex.hyperkyc;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineHelpers {
    public static Object withDefaultContext(Function2 block, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getDefault(), new DefaultContextBlock(block, null), continuation);
    }

    public static Object withMainContext(Function2 block, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getMain(), new MainContextBlock(block, null), continuation);
    }
}
