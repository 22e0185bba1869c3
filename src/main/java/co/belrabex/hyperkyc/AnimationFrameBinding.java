/*
 * Holds typed references to a ConstraintLayout root, its Lottie animation view and an overlay
 * frame; getRoot exposes the root to any code that takes a ViewBinding.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimationFrameBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Takes the overlay frame before the animation view, the reverse of the field order.
   */
  public AnimationFrameBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout overlayFrame, @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.overlayFrame = overlayFrame;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
