/*
 * Holds the views of one ConstraintLayout-rooted screen: left and right icons, a RecyclerView, and
 * title, subtitle and footer texts. The constructor stores them unchanged and performs no lookup,
 * so every argument must already come from the inflated layout.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class RecyclerHeaderBinding implements ViewBinding {

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final MaterialTextView footerText;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    @NonNull
    public final MaterialTextView titleText;

    /**
     * The parameter order differs from the order the fields are declared in, so callers must
     * follow this list, not the fields.
     */
    public RecyclerHeaderBinding(@NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView leftIcon, @NonNull AppCompatImageView rightIcon, @NonNull RecyclerView list, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText, @NonNull MaterialTextView footerText) {
        this.rootLayout = rootLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.list = list;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }
}
