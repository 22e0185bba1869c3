package co.belrabex.hypersnapsdk

import android.os.CountDownTimer

class CaptureTimer(private val fragment: FaceCaptureFragment, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // Posting to the fragment's handler runs the presenter callback on that handler's thread.
        fragment.handler.post { finishCapture() }
    }

    private fun finishCapture() {
        fragment.presenter.onTimerFinished()
    }
}
