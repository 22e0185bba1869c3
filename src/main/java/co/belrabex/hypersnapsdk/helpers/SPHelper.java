/*
 * Every value lives in one private preferences file bound by init, and each getter and setter
 * checks the shared static handle first, so calls made before init read 0 or null and write
 * nothing. Image attempt counts are keyed by endpoint and module and are tied to the stored
 * transaction: setTransactionID wipes them when the id changes, while the face-not-present and
 * static-video counters survive it.
 */
package co.belrabex.hypersnapsdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import co.belrabex.hypersnapsdk.objects.IPAddress;

import com.google.gson.Gson;

/**
 * The capture SDK's stored values (shared preferences): the transaction the captures belong to,
 * attempt counters (an image's count per transaction) and the last IP-to-geo answer. Until init has been given a context, reads give
 * the defaults and writes are dropped.
 */
public final class SPHelper {
    private static final String PREFS = "hv_sdk_prefs";
    private static final String TRANSACTION_ID = "transactionId";
    private static final String FACE_NOT_PRESENT_ATTEMPTS = "attemptsFaceNotPresent";
    private static final String STATIC_VIDEO_ATTEMPTS = "attemptsStaticVideo";
    private static final String IMAGE_ATTEMPTS = "attemptsImage:";
    private static final String IP_TO_GEO = "ipToGeo";
    private static SharedPreferences preferences;

    private SPHelper() {
    }

    /**
     * Binds through the application context, so the handle outlives the screen that passed the
     * context in; calling it again rebinds the same file.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Binds the handle first, so this overload works even when nothing has called init yet.
     */
    public static String getTransactionID(Context context) {
        init(context);
        return getTransactionID();
    }

    public static String getTransactionID() {
        return preferences == null ? null : preferences.getString(TRANSACTION_ID, null);
    }

    /** A new transaction starts its images' attempt counts from 0. */
    public static void setTransactionID(String transactionId) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit().putString(TRANSACTION_ID, transactionId);
        // getTransactionID still reads the old id here because the editor isn't applied yet.
        // Setting the same id again keeps the counts, while a null or different id removes every
        // "attemptsImage:" key.
        if (transactionId == null || !transactionId.equals(getTransactionID())) {
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(IMAGE_ATTEMPTS)) editor.remove(key);
            }
        }
        editor.apply();
    }

    public static int getAttemptsCountForFaceNotPresent() {
        return getInt(FACE_NOT_PRESENT_ATTEMPTS);
    }

    public static void setAttemptsCountForFaceNotPresent(int count) {
        putInt(FACE_NOT_PRESENT_ATTEMPTS, count);
    }

    /**
     * Writes 0 instead of removing the key; reads give the same 0 either way.
     */
    public static void clearAttemptsCountForFaceNotPresent() {
        putInt(FACE_NOT_PRESENT_ATTEMPTS, 0);
    }

    public static int getAttemptsCountForStaticVideo() {
        return getInt(STATIC_VIDEO_ATTEMPTS);
    }

    public static void setAttemptsCountForStaticVideo(int count) {
        putInt(STATIC_VIDEO_ATTEMPTS, count);
    }

    public static void clearAttemptsCountForStaticVideo() {
        putInt(STATIC_VIDEO_ATTEMPTS, 0);
    }

    /** How many images went to the endpoint for the module (suffixModuleId) so far. */
    public static int getAttemptsCountForImage(String endpoint, String suffixModuleId) {
        // The key is "attemptsImage:" + endpoint + ":" + module, so endpoint "ocr" and module "2"
        // give "attemptsImage:ocr:2", which carries the prefix that setTransactionID clears.
        return getInt(IMAGE_ATTEMPTS + endpoint + ":" + suffixModuleId);
    }

    public static void setAttemptsCountForImage(String endpoint, String suffixModuleId, int count) {
        putInt(IMAGE_ATTEMPTS + endpoint + ":" + suffixModuleId, count);
    }

    public static IPAddress getIpToGeoData() {
        String json = preferences == null ? null : preferences.getString(IP_TO_GEO, null);
        // The answer is stored as Gson JSON, so reading it back relies on IPAddress keeping the
        // same field names.
        return json == null ? null : new Gson().fromJson(json, IPAddress.class);
    }

    public static void saveIpToGeoData(IPAddress ipAddress) {
        if (preferences != null) preferences.edit().putString(IP_TO_GEO, new Gson().toJson(ipAddress)).apply();
    }

    private static int getInt(String key) {
        return preferences == null ? 0 : preferences.getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        if (preferences != null) preferences.edit().putInt(key, value).apply();
    }
}
