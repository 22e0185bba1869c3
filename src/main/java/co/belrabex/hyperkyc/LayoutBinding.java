/*
 * A binding that holds a root constraint layout and a second constraint layout for content; the
 * caller passes in both, and getRoot returns the first.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final ConstraintLayout contentLayout;

   public LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout) {
      this.rootView = rootView;
      this.contentLayout = contentLayout;
   }

   @NonNull
   public final View getRoot() {
      return this.rootView;
   }
}
