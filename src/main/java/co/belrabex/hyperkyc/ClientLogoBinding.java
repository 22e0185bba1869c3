/*
 * Typed holder for a header layout with a client logo and back and close icons. bind takes an
 * inflated header view, finds each of the three ImageViews by id in turn and builds the binding
 * from them. If any id is missing, it throws a NullPointerException that names that resource.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ClientLogoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView hkClientLogo;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  public ClientLogoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView hkClientLogo,
      @NonNull ImageView ivBack, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.hkClientLogo = hkClientLogo;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ClientLogoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // id is assigned just before each search, so once one lookup fails the remaining views are
    // never searched and id still holds the id that failed.
    missingId: {
      id = R.id.hkClientLogo;
      ImageView hkClientLogo = ViewBindings.findChildViewById(rootView, id);
      if (hkClientLogo == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all three children are found; a root of
      // another type throws ClassCastException.
      return new ClientLogoBinding((ConstraintLayout) rootView, hkClientLogo, ivBack, ivClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
