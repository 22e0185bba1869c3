/*
 * Holds the views of a header screen: the toolbar and footer sub-bindings and a message TextView,
 * all under a ConstraintLayout root and all passed in by the caller.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final BrandingBinding footer;

  @NonNull
  public final TextView messageText;

  public HeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ClientLogoBinding toolbar,
      @NonNull BrandingBinding footer, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.footer = footer;
    this.messageText = messageText;
  }

  /**
   * Meets the ViewBinding contract by returning the root layout given to the constructor.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
