/*
 * Typed holder for a MaterialCardView that shows a progress bar, a title, a subtitle and icons at
 * the start and end.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ProgressCardBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView iconEnd;

  @NonNull
  public final AppCompatImageView iconStart;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final MaterialTextView titleText;

  /**
   * The views come in alphabetical order of their names after the root. Since the two icons share
   * a type and so do the two texts, swapping either pair still compiles, so a call must match this
   * order.
   */
  public ProgressCardBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatImageView iconEnd,
      @NonNull AppCompatImageView iconStart, @NonNull ProgressBar progressBar,
      @NonNull MaterialTextView subtitleText, @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.iconEnd = iconEnd;
    this.iconStart = iconStart;
    this.progressBar = progressBar;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Returns the card itself, typed as MaterialCardView rather than View.
   */
  @NonNull
  public final MaterialCardView getRootLayout() {
    return rootView;
  }

  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
