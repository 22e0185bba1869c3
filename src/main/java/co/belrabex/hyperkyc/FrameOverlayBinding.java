/*
 * Groups two FrameLayouts, container and overlay, and a status TextView from one layout. The
 * constructor stores what it is given, and getRoot returns the container.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FrameOverlayBinding implements ViewBinding {

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FrameLayout overlay;

    @NonNull
    public final TextView statusText;

    public FrameOverlayBinding(@NonNull FrameLayout container, @NonNull FrameLayout overlay, @NonNull TextView statusText) {
        this.container = container;
        this.overlay = overlay;
        this.statusText = statusText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.container;
    }
}
