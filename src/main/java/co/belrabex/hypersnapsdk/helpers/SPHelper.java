package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The capture SDK's stored values (shared preferences): the transaction the captures belong to
 * and attempt counters. Until init has been given a context, reads give the defaults and writes
 * are dropped.
 */
public final class SPHelper {
    private static final String PREFS = "hv_sdk_prefs";
    private static final String TRANSACTION_ID = "transactionId";
    private static final String FACE_NOT_PRESENT_ATTEMPTS = "attemptsFaceNotPresent";
    private static final String STATIC_VIDEO_ATTEMPTS = "attemptsStaticVideo";
    private static SharedPreferences preferences;

    private SPHelper() {
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getTransactionID() {
        return preferences == null ? null : preferences.getString(TRANSACTION_ID, null);
    }

    public static void setTransactionID(String transactionId) {
        if (preferences != null) preferences.edit().putString(TRANSACTION_ID, transactionId).apply();
    }

    public static void clearAttemptsCountForFaceNotPresent() {
        putInt(FACE_NOT_PRESENT_ATTEMPTS, 0);
    }

    public static void clearAttemptsCountForStaticVideo() {
        putInt(STATIC_VIDEO_ATTEMPTS, 0);
    }

    private static void putInt(String key, int value) {
        if (preferences != null) preferences.edit().putInt(key, value).apply();
    }
}
