/*
 * Typed view holder for a branding layout whose LinearLayout root also serves as the content
 * layout, plus a TextView. bind wraps an already inflated view, looks up the text view by its id
 * and fails at once if it is absent.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrandingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView tvBranding;

  public BrandingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutContent,
      @NonNull TextView tvBranding) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.tvBranding = tvBranding;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // The root itself is used as layoutContent; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout layoutContent = (LinearLayout) rootView;

      id = R.id.tvBranding;
      // findChildViewById searches the root's children for the id; null means the layout lacks
      // that view.
      TextView tvBranding = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBranding == null) {
        break missingId;
      }

      return new BrandingBinding((LinearLayout) rootView, layoutContent, tvBranding);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // "<package>:id/tvBranding", so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
