package app.support;

public abstract class DebugFlags {

   /**
    * Defaults to false; public and non-final, so any code may change it.
    */
   public static boolean enabled;
}
