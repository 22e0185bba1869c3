/*
 * Styles the SDK's screens. Primary and secondary buttons take colours from the UI config held by
 * HyperSnapSDK's config, while text, icons and the background take fixed colours picked by
 * isDark(). The class keeps no state of its own: each call reads the config and theme mode afresh,
 * so a change to either shows on the next call. Colour strings go through parse(), which turns a
 * missing value into null, so that setter is skipped and the view keeps its own look.
 */
package co.belrabex.hypersnapsdk.utils;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrabex.hyperkyc.DisplayUtilsKt;
import co.belrabex.hyperkyc.UiConfigRepository;
import co.belrabex.hypersnapsdk.HyperSnapSDK;

/**
 * Applies the app's UI config (colours) to the SDK's views; what the config leaves out follows
 * the theme mode (light or dark).
 */
public final class HyperSnapUIConfigUtil {
    /**
     * Created eagerly with the class, so getInstance() needs no lock.
     */
    private static final HyperSnapUIConfigUtil instance = new HyperSnapUIConfigUtil();

    public static HyperSnapUIConfigUtil getInstance() {
        return instance;
    }

    public void customisePrimaryButton(Button button) {
        UiConfigRepository.Colors colors = colors();
        if (colors == null) return;
        // A colour left out of the config, or one that parse() yields null for, leaves the
        // button's current tint in place.
        Integer background = parse(colors.getPrimaryButtonBackgroundColor());
        if (background != null) button.setBackgroundTintList(ColorStateList.valueOf(background));
        Integer text = parse(colors.getPrimaryButtonTextColor());
        if (text != null) button.setTextColor(text);
    }

    public void customiseSecondaryButton(Button button) {
        UiConfigRepository.Colors colors = colors();
        if (colors == null) return;
        // Only the text colour is set; the secondary button's background is never touched here.
        Integer text = parse(colors.getSecondaryButtonTextColor());
        if (text != null) button.setTextColor(text);
    }

    /** The capture screens' background: white in light mode, near black in dark mode. */
    public String getSdkBackgroundColor() {
        return isDark() ? "#121212" : "#FFFFFF";
    }

    public void customiseTitleTextView(TextView textView) {
        if (textView != null) textView.setTextColor(isDark() ? Color.WHITE : Color.parseColor("#1A1A1A"));
    }

    public void customiseDescriptionTextView(TextView textView) {
        if (textView != null) textView.setTextColor(Color.parseColor(isDark() ? "#B3B3B3" : "#5F6368"));
    }

    public void customiseBrandingColor(TextView textView) {
        if (textView != null) textView.setTextColor(Color.parseColor(isDark() ? "#8A8A8A" : "#9AA0A6"));
    }

    public void customiseBackButtonIcon(ImageView imageView) {
        // Same colour pair as the title text, so the header icons match it.
        if (imageView != null) imageView.setImageTintList(ColorStateList.valueOf(isDark() ? Color.WHITE : Color.parseColor("#1A1A1A")));
    }

    public void customiseCloseButtonIcon(ImageView imageView) {
        if (imageView != null) imageView.setImageTintList(ColorStateList.valueOf(isDark() ? Color.WHITE : Color.parseColor("#1A1A1A")));
    }

    /** The client logo shows only when it has an image. */
    public void customiseClientLogo(ImageView imageView) {
        if (imageView != null) imageView.setVisibility(imageView.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    private static boolean isDark() {
        switch (HyperSnapSDK.getThemeMode()) {
            case DARK:
                return true;
            case SYSTEM:
                // These are the night bits of the device-wide configuration; Resources.getSystem()
                // does not see a night mode set by the app alone.
                int night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                return night == Configuration.UI_MODE_NIGHT_YES;
            // Every mode other than DARK and SYSTEM gets light colours.
            default:
                return false;
        }
    }

    private static UiConfigRepository.Colors colors() {
        UiConfigRepository uiConfig = HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getUiConfig();
        // With no UI config there are no colours, and the button methods return before touching
        // the button.
        return uiConfig == null ? null : uiConfig.getColors();
    }

    private static Integer parse(String color) {
        return color == null ? null : DisplayUtilsKt.parseHexColor(color);
    }
}
