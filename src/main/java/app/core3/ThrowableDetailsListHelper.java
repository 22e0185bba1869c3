/*
 * Passes three descriptions of a throwable to kotlin.collections.r_2.d and returns its result. The
 * order is simple class name, then toString, then cause with stack trace, the first two reversed
 * from ThrowableDetailsHelper.
 */
package app.core3;

import android.util.Log;

import java.util.List;

public abstract class ThrowableDetailsListHelper {
    public static final List throwableDetailsList(Throwable throwable) {
        return kotlin.collections.r_2.d(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
    }
}
