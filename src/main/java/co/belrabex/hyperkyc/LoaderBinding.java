/*
 * Groups the views of a loading screen under a ConstraintLayout root: a Lottie animation view,
 * title and subtitle texts, a primary button, and the toolbar and footer sub-bindings. The
 * constructor only stores the references, and getRoot returns the root layout as ViewBinding
 * requires.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

public final class LoaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final BrandingBinding footer;

  /**
   * LottieAnimationView is the animation widget that serves as the loader.
   */
  @NonNull
  public final LottieAnimationView loader;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Stores each view exactly as given, with no lookup or null check.
   */
  public LoaderBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton primaryButton,
      @NonNull ClientLogoBinding toolbar, @NonNull BrandingBinding footer,
      @NonNull LottieAnimationView loader, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.toolbar = toolbar;
    this.footer = footer;
    this.loader = loader;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
