/*
 * Binds the workflow loading screen: a ConstraintLayout root with cancel and retry buttons, a
 * Lottie loader and a retry title. inflate builds the layout without a parent, looks up the four
 * children in a fixed order and throws on the first one missing. The root layout is also stored as
 * workflowLoadingContent, so both fields refer to one view.
 */
package co.belrabex.hyperkyc;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;

public final class WorkflowLoadingBinding implements ViewBinding {

    @NonNull
    public final MaterialButton btnCancel;

    @NonNull
    public final ConstraintLayout workflowLoadingContent;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialButton btnRetry;

    @NonNull
    public final LottieAnimationView loader;

    @NonNull
    public final MaterialTextView tvRetryTitle;

    /**
     * The parameter names differ from the fields: cancelButton goes to btnCancel, retryButton to
     * btnRetry, titleText to tvRetryTitle and container to workflowLoadingContent.
     */
    public WorkflowLoadingBinding(@NonNull ConstraintLayout rootLayout, @NonNull MaterialButton cancelButton, @NonNull MaterialButton retryButton, @NonNull LottieAnimationView loader, @NonNull MaterialTextView titleText, @NonNull ConstraintLayout container) {
        this.rootLayout = rootLayout;
        this.btnCancel = cancelButton;
        this.btnRetry = retryButton;
        this.loader = loader;
        this.tvRetryTitle = titleText;
        this.workflowLoadingContent = container;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static WorkflowLoadingBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the view stays detached; the caller must
        // attach it, for example by setting it as content.
        View view = layoutInflater.inflate(R.layout.hk_activity_workflow_loading, null, false);
        // id tracks the child being sought, so the error names it. For example, if btnCancel is
        // found but btnRetry is missing, the message gives btnRetry's resource name.
        int id = R.id.btnCancel;
        MaterialButton cancelButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (cancelButton != null) {
            id = R.id.btnRetry;
            MaterialButton retryButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (retryButton != null) {
                id = R.id.lavWorkflowLoader;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
                if (lottieAnimationView != null) {
                    id = R.id.tvRetryTitle;
                    MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(view, id);
                    if (materialTextView != null) {
                        // The cast requires the layout's top view to be a ConstraintLayout; any
                        // other type fails with ClassCastException.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        return new WorkflowLoadingBinding(constraintLayout, cancelButton, retryButton, lottieAnimationView, materialTextView, constraintLayout);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
