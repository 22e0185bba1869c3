/*
 * Adapts MotionLayout transition callbacks to two Kotlin functions. The start callback forwards
 * the start and end state ids, and the completion callback forwards the id of the state reached.
 * Progress changes and triggers are ignored.
 */
package co.belrabex.hyperkyc;

import androidx.constraintlayout.motion.widget.MotionLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class MotionTransitionListener implements MotionLayout.TransitionListener {
    public final Function2<Integer, Integer, Unit> onStarted;
    public final Function1<Integer, Unit> onCompleted;

    public MotionTransitionListener(Function2<? super Integer, ? super Integer, Unit> onStarted,
            Function1<? super Integer, Unit> onCompleted) {
        // The casts narrow the wildcard-typed functions so they can be stored and later invoked
        // with Integer arguments; the int ids are boxed when passed.
        this.onStarted = (Function2<Integer, Integer, Unit>) onStarted;
        this.onCompleted = (Function1<Integer, Unit>) onCompleted;
    }

    @Override
    public final void onTransitionStarted(@Nullable MotionLayout motion, int start, int end) {
        this.onStarted.invoke(start, end);
    }

    @Override
    public final void onTransitionCompleted(@Nullable MotionLayout motion, int currentId) {
        this.onCompleted.invoke(currentId);
    }

    @Override
    public final void onTransitionChange(@Nullable MotionLayout motion, int startId, int endId, float progress) {}

    @Override
    public final void onTransitionTrigger(@Nullable MotionLayout motion, int triggerId, boolean positive, float progress) {}
}
