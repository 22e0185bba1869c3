/*
 * Holds direct references to the views of a confirmation screen: a root constraint layout, a retry
 * button, title and message text, and nested bindings for the header logo and the branding strip.
 * No views are looked up here; the caller finds each one and passes it to the constructor.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ConfirmScreenBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final BrandingBinding brandingBinding;

   @NonNull
   public final ClientLogoBinding headerBinding;

   @NonNull
   public final TextView messageText;

   @NonNull
   public final MaterialButton retryButton;

   @NonNull
   public final TextView titleText;

   public ConfirmScreenBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton retryButton,
         @NonNull ClientLogoBinding headerBinding, @NonNull BrandingBinding brandingBinding,
         @NonNull TextView titleText, @NonNull TextView messageText) {
      this.rootView = rootView;
      this.retryButton = retryButton;
      this.headerBinding = headerBinding;
      this.brandingBinding = brandingBinding;
      this.titleText = titleText;
      this.messageText = messageText;
   }

   /**
    * Hands back the constraint layout given to the constructor, which the ViewBinding contract
    * treats as the screen's outermost view.
    */
   @NonNull
   public final View getRoot() {
      return this.rootView;
   }

}
