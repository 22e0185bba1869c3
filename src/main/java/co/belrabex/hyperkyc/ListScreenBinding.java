/*
 * Binds a list screen made of a ConstraintLayout root, a RecyclerView, title and subtitle texts,
 * and two nested bindings: ClientLogoBinding as toolbar and BrandingBinding as header. The nested
 * parts are kept as binding objects rather than views, so their own fields reach the views inside
 * them.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class ListScreenBinding implements ViewBinding {

    @NonNull
    public final BrandingBinding header;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final ClientLogoBinding toolbar;

    public ListScreenBinding(@NonNull ConstraintLayout rootLayout, @NonNull ClientLogoBinding toolbar, @NonNull BrandingBinding header, @NonNull RecyclerView list, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.header = header;
        this.list = list;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        // Returns the ConstraintLayout. The toolbar and header bindings are reached through their
        // fields, not through this root.
        return this.rootLayout;
    }
}
