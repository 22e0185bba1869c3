/*
 * Chooses how a coroutine body is started against its completion continuation, with one invoke for
 * a plain block and one for a block with a receiver. DEFAULT resumes the intercepted coroutine
 * through resumeCancellableWith or startCoroutineCancellable, and ATOMIC resumes it through plain
 * resumeWith. UNDISPATCHED runs the body on the calling thread up to its first suspension, and
 * LAZY starts nothing.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import runtime.restoreThreadContext
import runtime.resumeCancellableWith
import runtime.updateThreadContext
import startup.startCoroutineCancellable

public enum class CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    public operator fun <T> invoke(
        block: suspend () -> T,
        completion: Continuation<T>,
    ) {
        when (this) {
            // A throw while creating or resuming is reported to completion and then rethrown, so
            // both the completion and the caller see it.
            DEFAULT -> try {
                block.createCoroutineUnintercepted(completion).intercepted()
                    .resumeCancellableWith(Result.success(Unit))
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
            // There is no catch here, so an exception propagates without completion being resumed.
            ATOMIC -> block.createCoroutineUnintercepted(completion).intercepted()
                .resumeWith(Result.success(Unit))
            UNDISPATCHED -> {
                val value = try {
                    val context = completion.context
                    // The thread context is swapped in for the body and restored in finally,
                    // whether the body returns, suspends or throws.
                    val oldValue = updateThreadContext(context, null)
                    try {
                        @Suppress("UNCHECKED_CAST")
                        (block as (Continuation<T>) -> Any?).invoke(completion)
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    completion.resumeWith(Result.failure(e))
                    return
                }
                // A suspended body resumes completion itself later, so resuming here would
                // complete it twice.
                if (value !== COROUTINE_SUSPENDED) {
                    @Suppress("UNCHECKED_CAST")
                    completion.resumeWith(Result.success(value as T))
                }
            }
            LAZY -> Unit
        }
    }

    public val isLazy: Boolean
        get() = this === LAZY

    public operator fun <R, T> invoke(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
    ) {
        when (this) {
            // Unlike the plain overload, DEFAULT here has no catch-and-rethrow around the start.
            DEFAULT -> block.startCoroutineCancellable(receiver, completion)
            ATOMIC -> block.createCoroutineUnintercepted(receiver, completion).intercepted()
                .resumeWith(Result.success(Unit))
            UNDISPATCHED -> {
                val value = try {
                    val context = completion.context
                    val oldValue = updateThreadContext(context, null)
                    try {
                        @Suppress("UNCHECKED_CAST")
                        (block as (R, Continuation<T>) -> Any?).invoke(receiver, completion)
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    completion.resumeWith(Result.failure(e))
                    return
                }
                if (value !== COROUTINE_SUSPENDED) {
                    @Suppress("UNCHECKED_CAST")
                    completion.resumeWith(Result.success(value as T))
                }
            }
            LAZY -> Unit
        }
    }

}
