/*
 * Enumerates four cases of a missing or disabled system component. Each case carries a fixed,
 * readable message that getErrorMessage returns.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;

public enum MissingDependencyError {
   PLAY_STORE_NOT_INSTALLED("Google Play Store is not installed."),
   PLAY_SERVICES_NOT_INSTALLED("Google Play Services is not installed."),
   WEBVIEW_NOT_INSTALLED("Android System WebView is not installed."),
   WEBVIEW_DISABLED("Android System WebView is disabled.");

   @NotNull
   private final String errorMessage;

   /**
    * Enum constructors are always private. Each constant passes its message here once, when the
    * enum class is initialized.
    */
   private MissingDependencyError(final String errorMessage) {
      this.errorMessage = errorMessage;
   }

   @NotNull
   public final String getErrorMessage() {
      return this.errorMessage;
   }
}
