/*
 * Counts down a given total duration in one-second ticks. On each tick it launches a coroutine on
 * the main dispatcher, in the fragment's lifecycle scope, that writes the timer label and the
 * remaining seconds into the status subtitle.
 */
package co.belrabex.hyperkyc;

import android.os.CountDownTimer;

import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class VideoStatementTimer extends CountDownTimer {
    public final VideoStatementFragment viewModel;

    public VideoStatementTimer(long totalDuration, VideoStatementFragment viewModel) {
        super(totalDuration, 1000L);
        this.viewModel = viewModel;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4,999 ms left shows as 4 and the text reads "<timerLabel>
        // - 4s remaining".
        long remainingSeconds = millisUntilFinished / 1000;
        // Updates the countdown text on the main thread
        BuildersKt.launch(viewModel.getLifecycleScope(), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
            ((StatusBinding) viewModel.bindingDelegate.getValue(viewModel, VideoStatementFragment.delegatedProperties[0])).subtitleText.setText(viewModel.timerLabel + " - " + remainingSeconds + "s remaining");
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onFinish() {}
}
