package co.belrabex.hypersnapsdk.utils;

import android.content.res.ColorStateList;
import android.widget.Button;

import co.belrabex.hyperkyc.DisplayUtilsKt;
import co.belrabex.hyperkyc.UiConfigRepository;
import co.belrabex.hypersnapsdk.HyperSnapSDK;

/** Applies the app's UI config (colours) to the SDK's views. */
public final class HyperSnapUIConfigUtil {
    private static final HyperSnapUIConfigUtil instance = new HyperSnapUIConfigUtil();

    public static HyperSnapUIConfigUtil getInstance() {
        return instance;
    }

    public void customisePrimaryButton(Button button) {
        UiConfigRepository.Colors colors = colors();
        if (colors == null) return;
        Integer background = parse(colors.getPrimaryButtonBackgroundColor());
        if (background != null) button.setBackgroundTintList(ColorStateList.valueOf(background));
        Integer text = parse(colors.getPrimaryButtonTextColor());
        if (text != null) button.setTextColor(text);
    }

    public void customiseSecondaryButton(Button button) {
        UiConfigRepository.Colors colors = colors();
        if (colors == null) return;
        Integer text = parse(colors.getSecondaryButtonTextColor());
        if (text != null) button.setTextColor(text);
    }

    private static UiConfigRepository.Colors colors() {
        UiConfigRepository uiConfig = HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getUiConfig();
        return uiConfig == null ? null : uiConfig.getColors();
    }

    private static Integer parse(String color) {
        return color == null ? null : DisplayUtilsKt.parseHexColor(color);
    }
}
