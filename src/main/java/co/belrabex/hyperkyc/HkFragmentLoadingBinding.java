/*
 * Binds an already inflated loading screen: bind finds each child by id under the root and wraps
 * the top bar and branding includes in their own ClientLogoBinding and BrandingBinding.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

/** Binding for hk_fragment_loading: the loading screen's animation, title and text. */
public final class HkFragmentLoadingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * A ClientLogoBinding over the included view with id hk_layout_top_bar.
     */
    @NonNull
    public final ClientLogoBinding hkLayoutTopBar;
    @NonNull
    public final LottieAnimationView lottieAnimView;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvDesc;
    /**
     * A BrandingBinding over the view with id includeBranding, the same include id the country
     * picker binds.
     */
    @NonNull
    public final BrandingBinding includeBranding;

    /**
     * Private, so instances come only from bind.
     */
    private HkFragmentLoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ClientLogoBinding hkLayoutTopBar,
            @NonNull LottieAnimationView lottieAnimView, @NonNull TextView tvTitle, @NonNull TextView tvDesc,
            @NonNull BrandingBinding includeBranding) {
        this.rootView = rootView;
        this.hkLayoutTopBar = hkLayoutTopBar;
        this.lottieAnimView = lottieAnimView;
        this.tvTitle = tvTitle;
        this.tvDesc = tvDesc;
        this.includeBranding = includeBranding;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HkFragmentLoadingBinding bind(@NonNull View rootView) {
        // The cast assumes the root is a ConstraintLayout; views inside the two includes are
        // reached through the nested bindings, not through fields here.
        return new HkFragmentLoadingBinding((ConstraintLayout) rootView,
                ClientLogoBinding.bind(ViewBindings.findChildViewById(rootView, R.id.hk_layout_top_bar)),
                ViewBindings.findChildViewById(rootView, R.id.lottieAnimView),
                ViewBindings.findChildViewById(rootView, R.id.tvTitle),
                ViewBindings.findChildViewById(rootView, R.id.tvDesc),
                BrandingBinding.bind(ViewBindings.findChildViewById(rootView, R.id.includeBranding)));
    }
}
