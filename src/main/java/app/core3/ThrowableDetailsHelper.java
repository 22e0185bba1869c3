/*
 * Turns a throwable into three strings in fixed order: its toString, its simple class name, and
 * its cause followed by the full stack trace.
 */
package app.core3;

import android.util.Log;

import java.util.ArrayList;

public abstract class ThrowableDetailsHelper {

    public static ArrayList throwableDetails(Throwable throwable) {
        ArrayList arrayList = new ArrayList<String>(3);
        arrayList.add(throwable.toString());
        arrayList.add(throwable.getClass().getSimpleName());
        // A missing cause prints as "Cause: null" through string concatenation.
        arrayList.add("Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable));
        return arrayList;
    }
}
