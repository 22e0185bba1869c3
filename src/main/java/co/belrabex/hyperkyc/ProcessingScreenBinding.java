/*
 * Holds every view of a processing screen under a ConstraintLayout root. These include a
 * shimmering title, subtitle and button; an image, a video, and status and message texts; and two
 * branding footer sub-bindings beside the toolbar. The constructor takes seventeen references and
 * stores each in a final field, and getRoot returns the first.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmerTextView;
import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmeringMaterialButton;

import com.google.android.material.button.MaterialButton;

public final class ProcessingScreenBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Custom shimmer button, kept as a field separate from the plain primaryButton.
   */
  @NonNull
  public final ShimmeringMaterialButton shimmerButton;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final BrandingBinding footer;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final BrandingBinding secondaryFooter;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ShimmerTextView shimmerTitle;

  @NonNull
  public final TextView subtitleText;

  /**
   * Second shimmer text view, separate from the plain subtitleText field.
   */
  @NonNull
  public final ShimmerTextView shimmerSubtitle;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final VideoView video;

  /**
   * Argument order matters. Several parameters share a type: three ConstraintLayouts besides the
   * root, two BrandingBindings and three plain TextViews. Swapping two of them still compiles but
   * wires the wrong view.
   */
  public ProcessingScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ShimmeringMaterialButton shimmerButton,
      @NonNull MaterialButton primaryButton, @NonNull ConstraintLayout overlayLayout,
      @NonNull BrandingBinding footer, @NonNull ClientLogoBinding toolbar,
      @NonNull BrandingBinding secondaryFooter, @NonNull ImageView image,
      @NonNull LinearLayout container, @NonNull ShimmerTextView shimmerTitle,
      @NonNull TextView subtitleText, @NonNull ShimmerTextView shimmerSubtitle,
      @NonNull TextView statusText, @NonNull TextView messageText,
      @NonNull ConstraintLayout bottomLayout, @NonNull VideoView video) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.shimmerButton = shimmerButton;
    this.primaryButton = primaryButton;
    this.overlayLayout = overlayLayout;
    this.footer = footer;
    this.toolbar = toolbar;
    this.secondaryFooter = secondaryFooter;
    this.image = image;
    this.container = container;
    this.shimmerTitle = shimmerTitle;
    this.subtitleText = subtitleText;
    this.shimmerSubtitle = shimmerSubtitle;
    this.statusText = statusText;
    this.messageText = messageText;
    this.bottomLayout = bottomLayout;
    this.video = video;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
