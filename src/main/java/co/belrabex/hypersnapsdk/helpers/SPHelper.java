package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The capture SDK's small saved state (shared preferences "hv_sdk"): the transaction the captures
 * belong to and the capture attempt counters. Until {@link #init} (or a setter given a context)
 * runs, there is nothing saved: getters give their defaults and clearing does nothing.
 */
public final class SPHelper {
    private static final String PREFS = "hv_sdk";
    private static final String TRANSACTION_ID = "transactionId";
    private static final String ATTEMPTS_FACE_NOT_PRESENT = "attemptsCountForFaceNotPresent";
    private static final String ATTEMPTS_STATIC_VIDEO = "attemptsCountForStaticVideo";

    private static SharedPreferences preferences;

    private SPHelper() {
    }

    public static void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    public static void setTransactionID(Context context, String transactionId) {
        init(context);
        preferences.edit().putString(TRANSACTION_ID, transactionId).apply();
    }

    public static String getTransactionID() {
        return preferences == null ? null : preferences.getString(TRANSACTION_ID, null);
    }

    public static void clearAttemptsCountForFaceNotPresent() {
        remove(ATTEMPTS_FACE_NOT_PRESENT);
    }

    public static void clearAttemptsCountForStaticVideo() {
        remove(ATTEMPTS_STATIC_VIDEO);
    }

    private static void remove(String key) {
        if (preferences != null) preferences.edit().remove(key).apply();
    }
}
