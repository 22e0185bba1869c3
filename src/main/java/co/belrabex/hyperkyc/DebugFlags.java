package co.belrabex.hyperkyc;

import android.view.View;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class DebugFlags {

   /**
    * Defaults to false; public and non-final, so any code may change it.
    */
   public static boolean enabled;

   /** Whether the SDK's debug-only logging branches run. */
   public static boolean isEnabled() {
      return enabled;
   }

   /** A text config's value for [key], as found. */
   public static Object findText(Map<String, ?> texts, String key) {
      return texts.get(key);
   }

   /** A text config value that is usable text, else null. */
   public static String toText(Object value) {
      return value instanceof String && !((String) value).trim().isEmpty() ? (String) value : null;
   }

   public static void setVisibilities(View[] views, Function1<View, Unit> action) {
      for (View view : views) action.invoke(view);
   }
}
