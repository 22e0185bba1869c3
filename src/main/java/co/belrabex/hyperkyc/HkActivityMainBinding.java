/*
 * Gives typed access to the workflow screen's views. inflate builds the layout with no parent,
 * finds each child by id under its root, and passes them to the private constructor in its
 * parameter order; getRoot then returns that root. FormWebViewDriver uses flContent as the place
 * for its web view.
 */
package co.belrabex.hyperkyc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for hk_activity_main, the workflow screen: a content frame for the modules' fragments,
 * the loader, and the retry screen.
 */
public final class HkActivityMainBinding implements ViewBinding {
    /**
     * The inflated layout's top view, returned by getRoot.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout HKMainActivityContent;
    /**
     * FormWebViewDriver makes this frame visible and adds its web view here at full width and
     * height; destroyWebView removes the web view from its parent again.
     */
    @NonNull
    public final FrameLayout flContent;
    @NonNull
    public final LottieAnimationView lavLoader;
    @NonNull
    public final MaterialTextView tvRetryTitle;
    @NonNull
    public final MaterialButton btnRetry;
    @NonNull
    public final MaterialButton btnCancel;
    /** The end state: its container, its progress, and its tick or cross with a text. */
    @NonNull
    public final FrameLayout containerReferral;
    @NonNull
    public final LinearLayout progressGroup;
    @NonNull
    public final LinearLayout successFailGroup;
    @NonNull
    public final ImageView ivSuccessFail;
    @NonNull
    public final MaterialTextView tvSuccessFail;

    /**
     * Private, so instances come only from inflate.
     */
    private HkActivityMainBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout content,
            @NonNull FrameLayout flContent, @NonNull LottieAnimationView lavLoader,
            @NonNull MaterialTextView tvRetryTitle, @NonNull MaterialButton btnRetry,
            @NonNull MaterialButton btnCancel, @NonNull FrameLayout containerReferral,
            @NonNull LinearLayout progressGroup, @NonNull LinearLayout successFailGroup,
            @NonNull ImageView ivSuccessFail, @NonNull MaterialTextView tvSuccessFail) {
        this.rootLayout = rootLayout;
        this.HKMainActivityContent = content;
        this.flContent = flContent;
        this.lavLoader = lavLoader;
        this.tvRetryTitle = tvRetryTitle;
        this.btnRetry = btnRetry;
        this.btnCancel = btnCancel;
        this.containerReferral = containerReferral;
        this.progressGroup = progressGroup;
        this.successFailGroup = successFailGroup;
        this.ivSuccessFail = ivSuccessFail;
        this.tvSuccessFail = tvSuccessFail;
    }

    /**
     * Narrows the return type to ConstraintLayout, so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static HkActivityMainBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attach set to false, the root's own layout attributes are not
        // applied here and the root is not yet attached to anything.
        View view = layoutInflater.inflate(R.layout.hk_activity_main, null, false);
        // The cast assumes the layout's top view is a ConstraintLayout; the lookups below must
        // stay in the constructor's parameter order, since several parameters share a type.
        return new HkActivityMainBinding((ConstraintLayout) view,
                ViewBindings.findChildViewById(view, R.id.HKMainActivityContent),
                ViewBindings.findChildViewById(view, R.id.flContent),
                ViewBindings.findChildViewById(view, R.id.lavLoader),
                ViewBindings.findChildViewById(view, R.id.tvRetryTitle),
                ViewBindings.findChildViewById(view, R.id.btnRetry),
                ViewBindings.findChildViewById(view, R.id.btnCancel),
                ViewBindings.findChildViewById(view, R.id.containerReferral),
                ViewBindings.findChildViewById(view, R.id.progressGroup),
                ViewBindings.findChildViewById(view, R.id.successFailGroup),
                ViewBindings.findChildViewById(view, R.id.ivSuccessFail),
                ViewBindings.findChildViewById(view, R.id.tvSuccessFail));
    }
}
