package co.belrabex.hyperkyc;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import app.core3.P4_2;

/**
 * Binding for hk_activity_workflow_loading. rootLayout and container are the same ConstraintLayout
 * object.
 */
public final class WorkflowLoadingBinding implements ViewBinding {

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialButton retryButton;

    @NonNull
    public final LottieAnimationView loader;

    @NonNull
    public final MaterialTextView titleText;

    public WorkflowLoadingBinding(@NonNull ConstraintLayout rootLayout, @NonNull MaterialButton cancelButton, @NonNull MaterialButton retryButton, @NonNull LottieAnimationView loader, @NonNull MaterialTextView titleText, @NonNull ConstraintLayout container) {
        this.rootLayout = rootLayout;
        this.cancelButton = cancelButton;
        this.retryButton = retryButton;
        this.loader = loader;
        this.titleText = titleText;
        this.container = container;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static WorkflowLoadingBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflated with no parent, so the caller must attach getRoot() itself.
        View view = layoutInflater.inflate(ResourceIds.layout.hk_activity_workflow_loading, null, false);
        // id always holds the view currently being looked up. If a lookup returns null, the
        // exception therefore names the first view that is missing.
        int id = ResourceIds.ViewIds.btnCancel;
        MaterialButton cancelButton = (MaterialButton) P4_2.a(id, view);
        if (cancelButton != null) {
            id = ResourceIds.ViewIds.btnRetry;
            MaterialButton retryButton = (MaterialButton) P4_2.a(id, view);
            if (retryButton != null) {
                id = ResourceIds.ViewIds.lavWorkflowLoader;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) P4_2.a(id, view);
                if (lottieAnimationView != null) {
                    id = ResourceIds.ViewIds.tvRetryTitle;
                    MaterialTextView materialTextView = (MaterialTextView) P4_2.a(id, view);
                    if (materialTextView != null) {
                        // The layout root must be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        // The root is passed twice, once as rootLayout and once as container.
                        return new WorkflowLoadingBinding(constraintLayout, cancelButton, retryButton, lottieAnimationView, materialTextView, constraintLayout);
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
