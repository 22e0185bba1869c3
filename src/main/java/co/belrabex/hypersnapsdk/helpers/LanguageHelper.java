package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Keeps a capture screen's resources in the language the app runs in. */
public final class LanguageHelper {
    private LanguageHelper() {
    }

    /** Applies the default locale to the context's resources, when they hold another. */
    @SuppressWarnings("deprecation")
    public static void refresh(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(configuration.getLocales().get(0))) return;
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
