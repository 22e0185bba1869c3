/*
 * Counts down in one-second ticks for a video statement. It advances the fragment's elapsed
 * seconds while its timer flag is set and, with face detection enabled, times out when the
 * out-of-frame limit is reached. Once the trigger time has passed, it makes the primary button
 * usable. Finishing also calls onTimeout.
 */
package co.belrabex.hyperkyc

import android.os.CountDownTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VideoStatementTimer2(
    val millisInFuture: Long,
    val fragment: VideoStatementV2Fragment,
    val triggerAfterMillis: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (fragment.isTimerRunning) {
            fragment.elapsedSeconds++
            if (fragment.viewModel.parseBoolean(
                    fragment.module.statement?.checks?.faceDetection?.enable,
                    false
                ) == true
            ) {
                fragment.module.statement?.checks?.faceDetection?.apply {
                    // Exact equality: with a 5000 limit this fires only on the fifth counted tick.
                    if (fragment.elapsedSeconds * 1000 == maxOutOfFrameTime) {
                        fragment.isOutOfFrameTimedOut = true
                        fragment.onTimeout()
                    }
                }

            }
        }
        // Elapsed milliseconds; for example 30000 total with 20000 remaining gives 10000, which
        // meets a trigger of 10000.
        val now = millisInFuture - millisUntilFinished
        if (now >= triggerAfterMillis && fragment.canEnableButton) {
            fragment.viewLifecycleScope().launch(Dispatchers.Main) {
                fragment.methodLevelBinding.let { binding ->
                    binding.primaryButton.isClickable = true
                    binding.primaryButton.background.alpha = 255
                    binding.primaryButton.setOnClickListener {
                        // The listener clears itself first, so repeated taps before the next tick
                        // call onTimeout once.
                        binding.primaryButton.setOnClickListener(null)
                        fragment.onTimeout()
                    }

                }
            }

        }
    }

    override fun onFinish() {
        fragment.onTimeout()
    }
}
