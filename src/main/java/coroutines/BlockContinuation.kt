/*
 * Stores the resumed result, sets the sign bit of label and re-enters runWithTimeout with itself,
 * a zero timeout and a null block.
 */
package coroutines

import continuations.SuspendContinuation
import kotlin.coroutines.Continuation

class BlockContinuation(completion: Continuation<Any?>) : SuspendContinuation(completion) {
    @JvmField
    var block: Function2<*, *, *>? = null

    @JvmField
    var ref: kotlin.jvm.internal.C_2? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The lower bits are kept, so label 2 becomes 0x80000002.
        label = label or Int.MIN_VALUE
        return runWithTimeout(0L, null, this)
    }

}
