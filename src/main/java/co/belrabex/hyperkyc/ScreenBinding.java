/*
 * Typed holder for a full screen: a ConstraintLayout root with an animation layout, a Lottie view,
 * a description text, main and secondary buttons and a content frame.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class ScreenBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout animationLayout;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialButton mainButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Parameter order differs from field order: the buttons and frame come before the animation
   * view, and the description comes last. Same-typed arguments, such as the two layouts or the two
   * buttons, still compile when swapped, so a call must match this order.
   */
  public ScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout animationLayout, @NonNull MaterialButton mainButton,
      @NonNull MaterialButton secondaryButton, @NonNull FrameLayout contentFrame,
      @NonNull LottieAnimationView animationView, @NonNull MaterialTextView description) {
    this.rootView = rootView;
    this.animationLayout = animationLayout;
    this.description = description;
    this.mainButton = mainButton;
    this.secondaryButton = secondaryButton;
    this.contentFrame = contentFrame;
    this.animationView = animationView;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
