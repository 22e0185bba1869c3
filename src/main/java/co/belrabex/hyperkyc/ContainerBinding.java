/*
 * Typed holder for a container screen: its ConstraintLayout root, an inner container layout, a
 * Lottie animation view and a nested ClientLogoBinding for the header. Through that one nested
 * field, callers reach the header's logo, back and close icons.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

public final class ContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ClientLogoBinding clientLogoHeader;

  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * Takes containerLayout second, ahead of the animation view and the header.
   */
  public ContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull LottieAnimationView animationView,
      @NonNull ClientLogoBinding clientLogoHeader) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.clientLogoHeader = clientLogoHeader;
    this.containerLayout = containerLayout;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
