/*
 * Holds typed references to one ConstraintLayout-rooted layout with a RecyclerView, a count label,
 * and title and subtitle texts. The constructor only stores the views it is given and looks none
 * up, so callers must pass views already inflated from that layout.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class ConstraintRecyclerBinding implements ViewBinding {

    @NonNull
    public final AppCompatTextView countText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final MaterialTextView titleText;

    public ConstraintRecyclerBinding(@NonNull ConstraintLayout rootLayout, @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView countText, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        this.countText = countText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        // The root is the ConstraintLayout passed first to the constructor, the view a host
        // attaches or sets as content.
        return this.rootLayout;
    }
}
