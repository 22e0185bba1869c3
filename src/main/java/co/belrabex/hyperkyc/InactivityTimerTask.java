/*
 * A timer task that, when it runs, marks the given VideoStatementVM first as no longer active and
 * then as finished.
 */
package co.belrabex.hyperkyc;

import java.util.TimerTask;

public final class InactivityTimerTask extends TimerTask {
    public final VideoStatementVM this$0;

    public InactivityTimerTask(VideoStatementVM this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.setActive(false);
        this.this$0.setFinished(true);
    }
}
