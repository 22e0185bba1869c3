/*
 * Holds the views of a progress screen that, unlike ProgressScreenBinding, also has a retry
 * button, along with a root constraint layout, an animation, title and message text, and nested
 * header-logo and branding bindings. The constructor is the only place these fields are set, so
 * the caller finds every view beforehand.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

public final class ProgressScreenBinding2 implements ViewBinding {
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
   public final MaterialButton retryButton;

   @NonNull
   public final TextView titleText;

   /**
    * The argument order differs from the field order, with the retry button second and the
    * animation fifth, so positional calls must follow this list.
    */
   public ProgressScreenBinding2(@NonNull ConstraintLayout rootView, @NonNull MaterialButton retryButton,
         @NonNull ClientLogoBinding headerBinding, @NonNull BrandingBinding brandingBinding,
         @NonNull LottieAnimationView animationView, @NonNull TextView titleText, @NonNull TextView messageText) {
      this.rootView = rootView;
      this.retryButton = retryButton;
      this.headerBinding = headerBinding;
      this.brandingBinding = brandingBinding;
      this.animationView = animationView;
      this.titleText = titleText;
      this.messageText = messageText;
   }

   @NonNull
   public final View getRoot() {
      return this.rootView;
   }
}
