/*
 * Binds a result screen: a ConstraintLayout root, primary and secondary buttons, a footer layout,
 * two LinearLayout containers for info and detail, title and subtitle texts, and nested
 * ClientLogoBinding and BrandingBinding objects for toolbar and header. Every part arrives through
 * the constructor, which stores it as it is; nothing is inflated or looked up here.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class ResultScreenBinding implements ViewBinding {

    @NonNull
    public final BrandingBinding header;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final LinearLayout detailContainer;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final ClientLogoBinding toolbar;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final LinearLayout infoContainer;

    /**
     * Ten arguments in a fixed order, rootLayout first and infoContainer before detailContainer.
     * Swapping two views of the same type still compiles but binds them to the wrong fields.
     */
    public ResultScreenBinding(@NonNull ConstraintLayout rootLayout, @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton, @NonNull ConstraintLayout footer, @NonNull ClientLogoBinding toolbar, @NonNull BrandingBinding header, @NonNull LinearLayout infoContainer, @NonNull LinearLayout detailContainer, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.footer = footer;
        this.toolbar = toolbar;
        this.header = header;
        this.infoContainer = infoContainer;
        this.detailContainer = detailContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }
}
