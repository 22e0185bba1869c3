/*
 * Gets the activity manager and display metrics from a Context and derives a memory multiplier. It
 * is 4 below API 26 and 1 from API 26 on. It drops to 0 on low-RAM devices at API 26 or higher.
 */
package app.handlers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class MemorySizer {
  public static final int MEMORY_SCALE = Build.VERSION.SDK_INT < 26 ? 4 : 1;

  public float memoryMultiplier = MEMORY_SCALE;
  public final TaggedHandler bitmapPool;
  public final ActivityManager activityManager;
  public final Context context;

  public MemorySizer(Context context) {
    this.context = context;
    this.activityManager =
        (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    this.bitmapPool = new TaggedHandler(0, context.getResources().getDisplayMetrics());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityManager.isLowRamDevice()) {
      memoryMultiplier = 0.0f;
    }
  }
}
