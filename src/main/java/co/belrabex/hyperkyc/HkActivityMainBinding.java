package co.belrabex.hyperkyc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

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
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout HKMainActivityContent;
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

    private HkActivityMainBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout content,
            @NonNull FrameLayout flContent, @NonNull LottieAnimationView lavLoader,
            @NonNull MaterialTextView tvRetryTitle, @NonNull MaterialButton btnRetry,
            @NonNull MaterialButton btnCancel) {
        this.rootLayout = rootLayout;
        this.HKMainActivityContent = content;
        this.flContent = flContent;
        this.lavLoader = lavLoader;
        this.tvRetryTitle = tvRetryTitle;
        this.btnRetry = btnRetry;
        this.btnCancel = btnCancel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static HkActivityMainBinding inflate(@NonNull LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.hk_activity_main, null, false);
        return new HkActivityMainBinding((ConstraintLayout) view,
                ViewBindings.findChildViewById(view, R.id.HKMainActivityContent),
                ViewBindings.findChildViewById(view, R.id.flContent),
                ViewBindings.findChildViewById(view, R.id.lavLoader),
                ViewBindings.findChildViewById(view, R.id.tvRetryTitle),
                ViewBindings.findChildViewById(view, R.id.btnRetry),
                ViewBindings.findChildViewById(view, R.id.btnCancel));
    }
}
