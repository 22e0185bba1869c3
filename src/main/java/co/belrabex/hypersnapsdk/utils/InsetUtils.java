/*
 * Pads a view by the window insets when both the device and the app target API level 35 or above,
 * and keeps the view's own padding as the base. applySystemInsets stores that base padding in a
 * view tag keyed by the listener id, then installs an insets listener. On each dispatch that
 * listener calls applyInsetsPadding.
 */
package co.belrabex.hypersnapsdk.utils;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class InsetUtils {

    // Reapplies the original padding stored in the view's tag, extended by the current insets.
    private static WindowInsetsCompat restoreTaggedPadding(
        int listener,
        View view,
        WindowInsetsCompat insets
    ) {
        // Relies on applySystemInsets having stored the Rect under this key before the listener
        // was installed.
        Rect tag = (Rect)view.getTag(listener);

        Insets insetValues = insets.getInsets(519);
        // The padding is rebuilt from the stored base, so repeated dispatches never add up: a base
        // top of 16 with a 24 inset gives 40 every time.
        view.setPadding(tag.left + insetValues.left, tag.top + insetValues.top, tag.right + insetValues.right, tag.bottom + insetValues.bottom);
        return insets;
    }

    public static WindowInsetsCompat applyInsetsPadding(int listener, View view, WindowInsetsCompat insets) {
        return restoreTaggedPadding(listener, view, insets);
    }

    public void applySystemInsets(Window window, View view, int listener) {
        if (Build.VERSION.SDK_INT >= 35 && view.getContext().getApplicationInfo().targetSdkVersion >= 35) {
            HVLogUtils.d("InsetUtils", "bf0213688167231f3c6702a0692d85cf25eed86a7ea8971d038ec0298923e961");
            WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(true);
            }

            // The padding is captured only the first time, so a later call can't record padding
            // that already includes insets as the base.
            if (view.getTag(listener) == null) {
                HVLogUtils.d("InsetUtils", "18ffa91bf0895180ce104dbc9826871206ec6c181aa8003f10b2a87bf1e18a5f");
                view.setTag(listener, new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
            }

            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyInsetsPadding(listener, v, insets));
        }
    }
}
