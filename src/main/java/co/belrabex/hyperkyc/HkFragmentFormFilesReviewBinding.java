/*
 * Holds the file review screen's views as typed fields, which FormFilesReviewFragment uses to show
 * the file's name and pages, toggle the error text and handle the close and remove icons.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

/** Binding for hk_fragment_form_files_review; {@link ViewBindingFunction} binds it. */
public final class HkFragmentFormFilesReviewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final AppCompatImageView ivRemove;

    @NonNull
    public final RecyclerView rvFiles;

    /**
     * FormFilesReviewFragment hides it once the pages adapter reports inserted items.
     */
    @NonNull
    public final MaterialTextView tvError;

    @NonNull
    public final MaterialTextView tvSubtitle;

    @NonNull
    public final MaterialTextView tvTitle;

    /**
     * Public, so it can be built from views found elsewhere; callers must keep this parameter
     * order, as the three text views and the two icons share types.
     */
    public HkFragmentFormFilesReviewBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView ivClose,
            @NonNull AppCompatImageView ivRemove, @NonNull RecyclerView rvFiles, @NonNull MaterialTextView tvError,
            @NonNull MaterialTextView tvSubtitle, @NonNull MaterialTextView tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.ivRemove = ivRemove;
        this.rvFiles = rvFiles;
        this.tvError = tvError;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
