/*
 * Pairs two ProgressBar views. The constructor stores them as passed, and getRoot returns the
 * primary bar, so that bar stands as the binding's root and the secondary one is reached only
 * through its field.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ProgressPairBinding implements ViewBinding {

    @NonNull
    public final ProgressBar primaryProgress;

    @NonNull
    public final ProgressBar secondaryProgress;

    public ProgressPairBinding(@NonNull ProgressBar primaryProgress, @NonNull ProgressBar secondaryProgress) {
        this.primaryProgress = primaryProgress;
        this.secondaryProgress = secondaryProgress;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.primaryProgress;
    }
}
