/*
 * Binds the country picker layout's views into typed fields. bind looks up each required child by
 * id under the given root, one after another. It wraps the included branding view in its own
 * BrandingBinding and passes everything to the constructor, using the root itself for both
 * rootLayout and motionRoot. A missing child ends the lookups there and throws, naming that
 * child's id.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belrabex.hyperkyc.ui.custom.ClickableMotionLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for hk_fragment_country_picker. The root is a ClickableMotionLayout. header is a nested
 * BrandingBinding.
 */
public final class HkFragmentCountryPickerBinding implements ViewBinding {

    /**
     * Bound from id btnBack.
     */
    @NonNull
    public final MaterialButton backButton;

    /**
     * Bound from id etSearch.
     */
    @NonNull
    public final AppCompatEditText inputField;

    /**
     * Bound from id ivSearch.
     */
    @NonNull
    public final ImageView icon;

    /**
     * When built by bind, the same object as rootLayout.
     */
    @NonNull
    public final ClickableMotionLayout motionRoot;

    /**
     * Bound from id btnContinue.
     */
    @NonNull
    public final MaterialButton nextButton;

    /**
     * Bound from id rvCountries.
     */
    @NonNull
    public final RecyclerView list;

    /**
     * The view given to bind, cast to ClickableMotionLayout; getRoot returns it.
     */
    @NonNull
    public final ClickableMotionLayout rootLayout;

    /**
     * Bound from id tvSubtitle.
     */
    @NonNull
    public final MaterialTextView subtitleText;

    /**
     * Bound from id tvTitle.
     */
    @NonNull
    public final MaterialTextView titleText;

    /**
     * A BrandingBinding over the view with id includeBranding, not that view itself.
     */
    @NonNull
    public final BrandingBinding header;

    /**
     * Bound from id ivCountryIllustration.
     */
    @NonNull
    public final ImageFilterView preview;

    /**
     * rootLayout and motionRoot share a type, as do the two buttons and the two text views. Mixing
     * up their positions still compiles.
     */
    public HkFragmentCountryPickerBinding(@NonNull ClickableMotionLayout rootLayout, @NonNull MaterialButton backButton, @NonNull MaterialButton nextButton, @NonNull AppCompatEditText inputField, @NonNull ImageView icon, @NonNull BrandingBinding header, @NonNull ImageFilterView preview, @NonNull ClickableMotionLayout motionRoot, @NonNull RecyclerView list, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.inputField = inputField;
        this.icon = icon;
        this.header = header;
        this.preview = preview;
        this.motionRoot = motionRoot;
        this.list = list;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        // Returns rootLayout, not motionRoot.
        return this.rootLayout;
    }

    /** Binds the views of hk_fragment_country_picker; the root is also motionRoot. */
    @NonNull
    public static HkFragmentCountryPickerBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when one returns null and the nested ifs fall through,
        // the final throw names the view that was missing.
        int id = R.id.btnBack;
        MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = R.id.btnContinue;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton != null) {
                id = R.id.etSearch;
                AppCompatEditText inputField = ViewBindings.findChildViewById(rootView, id);
                if (inputField != null) {
                    id = R.id.ivSearch;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.includeBranding;
                        // Kept as a plain View until every other lookup succeeds; only then is it
                        // wrapped by BrandingBinding.bind.
                        View header = ViewBindings.findChildViewById(rootView, id);
                        if (header != null) {
                            id = R.id.ivCountryIllustration;
                            ImageFilterView preview = ViewBindings.findChildViewById(rootView, id);
                            if (preview != null) {
                                id = R.id.rvCountries;
                                RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                                if (list != null) {
                                    id = R.id.tvTitle;
                                    MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
                                    if (titleText != null) {
                                        id = R.id.tvSubtitle;
                                        MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                                        if (subtitleText != null) {
                                            // The cast assumes the root is a
                                            // ClickableMotionLayout; another type throws
                                            // ClassCastException rather than the missing-view
                                            // error.
                                            ClickableMotionLayout root = (ClickableMotionLayout) rootView;
                                            return new HkFragmentCountryPickerBinding(root, backButton, nextButton,
                                                    inputField, icon, BrandingBinding.bind(header), preview, root, list,
                                                    titleText, subtitleText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if btnBack and btnContinue are
        // found but etSearch is not, id still holds R.id.etSearch and the message names it.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
