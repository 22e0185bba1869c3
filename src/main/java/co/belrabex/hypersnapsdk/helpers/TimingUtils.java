package co.belrabex.hypersnapsdk.helpers;

import android.os.SystemClock;

/** Measures how long something took, from the moment it was made. */
public class TimingUtils {
    private final long start = SystemClock.elapsedRealtime();

    /** Now, in ms since the epoch. */
    public long getNowTime() {
        return System.currentTimeMillis();
    }

    public long getTimeDifferenceLong() {
        return SystemClock.elapsedRealtime() - start;
    }
}
