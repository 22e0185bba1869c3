/*
 * Holds the views of a progress screen: a root constraint layout, an animation view, title and
 * message text, and nested header-logo and branding bindings. The constructor is the only place
 * these fields are set, so the caller must already have found every view.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

public final class ProgressScreenBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final LottieAnimationView animationView;

   @NonNull
   public final BrandingBinding brandingBinding;

   @NonNull
   public final ClientLogoBinding headerBinding;

   @NonNull
   public final TextView messageText;

   @NonNull
   public final TextView titleText;

   public ProgressScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ClientLogoBinding headerBinding,
         @NonNull BrandingBinding brandingBinding, @NonNull LottieAnimationView animationView,
         @NonNull TextView titleText, @NonNull TextView messageText) {
      this.rootView = rootView;
      this.headerBinding = headerBinding;
      this.brandingBinding = brandingBinding;
      this.animationView = animationView;
      this.titleText = titleText;
      this.messageText = messageText;
   }

   /**
    * Returns the root passed to the constructor, which the ViewBinding contract treats as the
    * outermost view.
    */
   @NonNull
   public final View getRoot() {
      return this.rootView;
   }

}
