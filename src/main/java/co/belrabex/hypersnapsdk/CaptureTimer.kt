package co.belrabex.hypersnapsdk

import android.os.CountDownTimer

class CaptureTimer(private val fragment: FaceCaptureController, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // Posting to the controller's handler runs its timeout on that handler's thread.
        fragment.handler.post { finishCapture() }
    }

    private fun finishCapture() {
        fragment.onTimeout()
    }
}
