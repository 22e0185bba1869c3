/*
 * Continuation that stores the value it is resumed with, then re-enters its owner's awaitResult,
 * passing itself.
 */
package app.coroutines;

import app.continuation.ResumableContinuation;

public final class ResumeContinuation extends ResumableContinuation {
    public FileCallback target;
    public Object result;
    public int label;
    public final FileCallback owner;

    public ResumeContinuation(FileCallback owner, ResumableContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        // Sets the sign bit of label as a flag while its lower bits keep their prior value.
        label = label | Integer.MIN_VALUE;
        return owner.awaitResult(this);
    }
}
