package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Keeps a capture screen's texts in the app's current language. */
public final class LanguageHelper {
    private LanguageHelper() {
    }

    /**
     * Brings the context's resources to the process's current locale when they still carry an
     * older one (the language was changed while the screen was open or in the background).
     */
    @SuppressWarnings("deprecation")
    public static void refresh(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.getLocales().get(0))) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
