package co.belrabex.hyperkyc;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.belrabex.hyperkyc.ui.custom.ClickableMotionLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * The root is a ClickableMotionLayout. header is a nested BrandingBinding.
 */
public final class VideoStatementBinding2 implements ViewBinding {

    @NonNull
    public final MaterialButton backButton;

    @NonNull
    public final AppCompatEditText inputField;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ClickableMotionLayout motionRoot;

    @NonNull
    public final MaterialButton nextButton;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ClickableMotionLayout rootLayout;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final BrandingBinding header;

    @NonNull
    public final ImageFilterView preview;

    /**
     * rootLayout and motionRoot share a type, as do the two buttons and the two text views. Mixing
     * up their positions still compiles.
     */
    public VideoStatementBinding2(@NonNull ClickableMotionLayout rootLayout, @NonNull MaterialButton backButton, @NonNull MaterialButton nextButton, @NonNull AppCompatEditText inputField, @NonNull ImageView icon, @NonNull BrandingBinding header, @NonNull ImageFilterView preview, @NonNull ClickableMotionLayout motionRoot, @NonNull RecyclerView list, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.inputField = inputField;
        this.icon = icon;
        this.header = header;
        this.preview = preview;
        this.motionRoot = motionRoot;
        this.list = list;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        // Returns rootLayout, not motionRoot.
        return this.rootLayout;
    }
}
