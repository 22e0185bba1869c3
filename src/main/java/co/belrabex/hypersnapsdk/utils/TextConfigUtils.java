/*
 * Looks up display text in a JSON config and renders it as HTML. mapKey wins over configKey, and
 * the caller's default is used when neither gives a value. Missing or blank text yields null
 * rather than an empty Spanned.
 */
package co.belrabex.hypersnapsdk.utils;

import android.text.Spanned;

import androidx.annotation.NonNull;

import co.belrabex.hvqrmodule.objects.MessageBuilder;
import co.belrabex.hypersnapsdk.model.HVJSONObject;

import org.json.JSONException;

public class TextConfigUtils {

    public static Spanned getText(HVJSONObject json, @NonNull final String mapKey, @NonNull final String configKey) {
        // Passes a null default, so when neither key gives a value the result is null.
        return getText(json, mapKey, configKey, null);
    }

    public static Spanned getText(HVJSONObject json, @NonNull final String mapKey, @NonNull final String configKey, String defaultText) {
        String result = defaultText;
        if (json != null) {
            try {
                // A key is used only when hasAndNotEmpty accepts it, so an empty mapKey value
                // falls through to configKey.
                if (json.hasAndNotEmpty(mapKey)) {
                    result = json.getString(mapKey);
                } else if (json.hasAndNotEmpty(configKey)) {
                    result = json.getString(configKey);
                }
            } catch (JSONException exception) {
                // The exception is reported only when an error monitor is set up; otherwise it is
                // silently dropped and result stays as it was.
                if(MessageBuilder.getErrorMonitor(exception)!=null){
                    MessageBuilder.reportException(exception);
                }
            }
        }
        // A whitespace-only value, such as "  ", also gives null here.
        if (StringUtils.isEmptyOrNull(result)) {
            return null;
        }
        return StringUtils.getHTML(result);
    }
}
