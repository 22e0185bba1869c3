/*
 * Pairs a front and a back ImageView. getRoot returns the front image, not a container, so that
 * single view stands as the binding's root.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ImagePairBinding implements ViewBinding {

    @NonNull
    public final ImageView back;

    @NonNull
    public final ImageView front;

    public ImagePairBinding(@NonNull ImageView front, @NonNull ImageView back) {
        this.front = front;
        this.back = back;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.front;
    }
}
