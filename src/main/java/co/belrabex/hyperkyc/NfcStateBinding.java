/*
 * Binds the NFC status view: an icon, a progress wheel and a status text under a LinearLayout.
 * inflate builds the layout and adds it to the given parent. It then looks up the three children
 * in order and fails on the first one that is absent.
 */
package co.belrabex.hyperkyc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import co.belrabex.hyperkyc.ui.nfc.HKNFCProgressWheel;

import androidx.viewbinding.ViewBindings;

public final class NfcStateBinding implements ViewBinding {

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final HKNFCProgressWheel progressWheel;

    @NonNull
    public final TextView statusText;

    public NfcStateBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView icon, @NonNull HKNFCProgressWheel progressWheel, @NonNull TextView statusText) {
        this.rootLayout = rootLayout;
        this.icon = icon;
        this.progressWheel = progressWheel;
        this.statusText = statusText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static NfcStateBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false and the view is added by hand on the next line, so the parent
        // receives it whether or not the lookups below succeed.
        View view = layoutInflater.inflate(R.layout.hk_view_nfc_ui_state, viewGroup, false);
        viewGroup.addView(view);
        // id is reassigned before each lookup so that, on failure, it names the missing child. For
        // example, if the image is found but the wheel is not, it still holds status_progress.
        int id = R.id.status_image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.status_progress;
            HKNFCProgressWheel progressWheel = (HKNFCProgressWheel) ViewBindings.findChildViewById(view, id);
            if (progressWheel != null) {
                id = R.id.status_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    return new NfcStateBinding((LinearLayout) view, imageView, progressWheel, textView);
                }
            }
        }
        // The message carries the resource name of the missing ID, read from the inflated view's
        // resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
