/*
 * Wraps one MaterialTextView that is both the only field and the root, so the binding stands for
 * that single text view.
 */
package co.belrabex.hyperkyc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class SingleTextBinding implements ViewBinding {

    @NonNull
    public final MaterialTextView text;

    public SingleTextBinding(@NonNull MaterialTextView text) {
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.text;
    }
}
