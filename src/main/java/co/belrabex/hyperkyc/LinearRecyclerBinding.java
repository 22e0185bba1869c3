/*
 * Holds a LinearLayout root, a RecyclerView and a title text from one layout. The constructor
 * stores the views as passed and never looks them up, so the caller owns inflation and must pass
 * non-null views.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class LinearRecyclerBinding implements ViewBinding {

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final MaterialTextView titleText;

    public LinearRecyclerBinding(@NonNull LinearLayout rootLayout, @NonNull RecyclerView recyclerView, @NonNull MaterialTextView titleText) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        // The LinearLayout is the view handed to the host.
        return this.rootLayout;
    }
}
