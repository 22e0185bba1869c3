/*
 * Holds the views of a status screen under a ConstraintLayout root: a LinearLayout container,
 * title and subtitle texts, and the toolbar and footer sub-bindings. The static bind looks up each
 * child by id inside the given root and wraps the toolbar and footer views in their own bindings.
 * The root must therefore be the inflated layout that holds all those ids.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatusBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final BrandingBinding footer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public StatusBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout statusContainer,
      @NonNull ClientLogoBinding toolbar, @NonNull BrandingBinding footer,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.statusContainer = statusContainer;
    this.toolbar = toolbar;
    this.footer = footer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /** Binds hk_fragment_video_statement, whose views a status screen uses. */
  @NonNull
  public static StatusBinding bind(@NonNull View rootView) {
    // The root is cast to ConstraintLayout, so passing any other view type throws
    // ClassCastException before any child is looked up.
    return new StatusBinding((ConstraintLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.statusContainer),
        ClientLogoBinding.bind(ViewBindings.findChildViewById(rootView, R.id.toolbar)),
        BrandingBinding.bind(ViewBindings.findChildViewById(rootView, R.id.footer)),
        ViewBindings.findChildViewById(rootView, R.id.titleText),
        ViewBindings.findChildViewById(rootView, R.id.subtitleText));
  }

}
