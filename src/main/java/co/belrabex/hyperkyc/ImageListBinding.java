/*
 * Typed holder for a ConstraintLayout that holds a SubsamplingScaleImageView, which shows large
 * images with zoom by decoding them in tiles, and a RecyclerView of thumbnails.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public final class ImageListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  @NonNull
  public final RecyclerView thumbnailList;

  public ImageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SubsamplingScaleImageView imageView, @NonNull RecyclerView thumbnailList) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.thumbnailList = thumbnailList;
  }

  /**
   * Returns the same root as getRoot, typed so constraint methods need no cast.
   */
  @NonNull
  public final ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
