/*
 * Reports whether the device runs API level 26 (Oreo) or newer.
 */
package co.belrabex.hyperkyc;

import android.os.Build;

public final class BuildVersionUtils {
    public static final boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

}
