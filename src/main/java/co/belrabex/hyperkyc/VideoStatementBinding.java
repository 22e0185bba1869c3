/*
 * Holds the views of the video-statement screen under a ConstraintLayout root. These are primary
 * and secondary buttons, an image, title and subtitle texts, a video view, a content layout, and
 * the toolbar and footer sub-bindings. The static bind finds each child by id inside the given
 * root and builds the toolbar and footer bindings from their own child views.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

public final class VideoStatementBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final BrandingBinding footer;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final VideoView video;

  /**
   * The two buttons share a type, and so do the two texts, so swapping their arguments compiles
   * but wires the wrong views. bind passes them in the declared order.
   */
  public VideoStatementBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull ClientLogoBinding toolbar, @NonNull BrandingBinding footer,
      @NonNull ImageView image, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull VideoView video) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.toolbar = toolbar;
    this.footer = footer;
    this.image = image;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.video = video;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /** Binds hk_fragment_video_statement (its buttons, picture and video). */
  @NonNull
  public static VideoStatementBinding bind(@NonNull View rootView) {
    // Casting the root to ConstraintLayout means bind accepts only a view of that type; any other
    // type throws ClassCastException. The toolbar and footer child views go through their own bind
    // calls before this binding is built.
    return new VideoStatementBinding((ConstraintLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.primaryButton),
        ViewBindings.findChildViewById(rootView, R.id.secondaryButton),
        ClientLogoBinding.bind(ViewBindings.findChildViewById(rootView, R.id.toolbar)),
        BrandingBinding.bind(ViewBindings.findChildViewById(rootView, R.id.footer)),
        ViewBindings.findChildViewById(rootView, R.id.image),
        ViewBindings.findChildViewById(rootView, R.id.contentLayout),
        ViewBindings.findChildViewById(rootView, R.id.titleText),
        ViewBindings.findChildViewById(rootView, R.id.subtitleText),
        ViewBindings.findChildViewById(rootView, R.id.video));
  }

}
