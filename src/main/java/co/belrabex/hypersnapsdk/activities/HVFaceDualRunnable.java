/*
 * Runs one of two face-capture sequences, each given the activity and two HVFaceRunnable tasks:
 * index 0 runs the capture sequence and any other value the retry sequence. Both calls keep the
 * tasks in the same order, first then second, and HVFaceActivity decides how they are run.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVFaceDualRunnable implements Runnable {

    public final int index;
    public final HVFaceActivity activity;
    public final HVFaceRunnable first;
    public final HVFaceRunnable second;

    public HVFaceDualRunnable(HVFaceActivity activity, HVFaceRunnable first, HVFaceRunnable second, int index) {
        this.index = index;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // The index picks which sequence runs the two face tasks.
        switch (this.index) {
            case 0: {
                // The local copies change nothing, because the same references as the fields are
                // passed on.
                HVFaceRunnable first = this.first;
                HVFaceRunnable second = this.second;
                HVFaceActivity.runCaptureSequence(this.activity, first, second);
                return;
            }
            default: {
                HVFaceRunnable first = this.first;
                HVFaceRunnable second = this.second;
                HVFaceActivity.runRetrySequence(this.activity, first, second);
                return;
            }
        }
    }
}
