/*
 * Binds the views of an error screen: an animation, title and description text, retry and skip
 * buttons, a layout of UI states, and nested header-logo and branding bindings. The static bind
 * method walks the inflated root, finding each child by resource ID in a fixed order, and builds
 * the binding only once every lookup succeeds. The first lookup that finds nothing stops the walk,
 * and its ID is reported by name in the thrown exception.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ErrorScreenBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final LottieAnimationView animationView;

   @NonNull
   public final TextView descText;

   @NonNull
   public final MaterialButton retryButton;

   @NonNull
   public final MaterialButton skipButton;

   @NonNull
   public final BrandingBinding brandingBinding;

   @NonNull
   public final ClientLogoBinding topBarBinding;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final LinearLayout uiStatesLayout;

   public ErrorScreenBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView animationView,
         @NonNull MaterialButton retryButton, @NonNull MaterialButton skipButton, @NonNull TextView descText,
         @NonNull ClientLogoBinding topBarBinding, @NonNull BrandingBinding brandingBinding,
         @NonNull TextView titleText, @NonNull LinearLayout uiStatesLayout) {
      this.rootView = rootView;
      this.animationView = animationView;
      this.retryButton = retryButton;
      this.skipButton = skipButton;
      this.descText = descText;
      this.topBarBinding = topBarBinding;
      this.brandingBinding = brandingBinding;
      this.titleText = titleText;
      this.uiStatesLayout = uiStatesLayout;
   }

   /**
    * The root is cast to ConstraintLayout without a check once the first five lookups succeed, so
    * a root of another type fails there with ClassCastException instead of the missing-view error.
    */
   @NonNull
   public static ErrorScreenBinding bind(@NonNull View rootView) {
      // id always holds the ID currently being looked up, so when a lookup returns null, the code
      // after the nested ifs still knows which view was missing.
      int id = R.id.animation_placeholder;
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView != null) {
         id = R.id.btnRetry;
         MaterialButton retryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
         if (retryButton != null) {
            id = R.id.btnSkip;
            MaterialButton skipButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (skipButton != null) {
               // The button layout must be present, but it is not kept in the binding; its lookup
               // only makes binding fail when it is absent.
               id = R.id.button_layout;
               LinearLayout buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
               if (buttonLayout != null) {
                  id = R.id.desc_text;
                  TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (descText != null) {
                     ConstraintLayout rootView_ = (ConstraintLayout) rootView;
                     id = R.id.hk_layout_top_bar;
                     View topBarBinding = ViewBindings.findChildViewById(rootView, id);
                     if (topBarBinding != null) {
                        // The header view found here is passed to ClientLogoBinding.bind, and that
                        // nested binding is stored instead of the raw view; the branding view
                        // below is handled the same way.
                        ClientLogoBinding clientLogoBinding = ClientLogoBinding.bind(topBarBinding);
                        id = R.id.includeBranding;
                        View brandingBinding = ViewBindings.findChildViewById(rootView, id);
                        if (brandingBinding != null) {
                           BrandingBinding includeBranding = BrandingBinding.bind(brandingBinding);
                           id = R.id.title_text;
                           TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                           if (titleText != null) {
                              id = R.id.ui_states_layout;
                              LinearLayout uiStatesLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                              if (uiStatesLayout != null) {
                                 return new ErrorScreenBinding(rootView_, animationView, retryButton, skipButton, descText, clientLogoBinding, includeBranding, titleText, uiStatesLayout);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Reached only when a lookup returned null, with id still set to that view's ID. For
      // example, if btnSkip is absent, id equals R.id.btnSkip and the message ends with that
      // view's full resource name.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   public final View getRoot() {
      return this.rootView;
   }

}
