package co.belrabex.hypersnapsdk.utils;

import android.text.Html;
import android.text.Spanned;
import android.webkit.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    private static boolean isDelimiter(char c, char[] delimiters) {
        // A null delimiter array means any whitespace separates words.
        return delimiters == null ? Character.isWhitespace(c) : contains(delimiters, c);
    }

    /**
     * Tests whether the given char occurs in the char array.
     *
     * @param a  An array of char values.
     * @param c  A char value to test in the array of char values.
     * @return true if c matches any value in a.
     */
    public static boolean contains(final char[] a, final char c) {
        return indexOf(a, c) != -1;
    }

    /**
     * Returns the index within the given char array of the first occurrence of
     * the specified value or -1.
     *
     * @param a  An array of char values.
     * @param c  A char value to find in array a.
     * @return the first index of any c in a or -1
     */
    public static int indexOf(final char[] a, final char c) {
        if (a == null) return -1;
        for (int j = 0; j < a.length; j++) {
            if (c == a[j]) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Method to capitalize the given string.
     *
     * @param str the string to capitalize.
     * @param delimiters Use these character(s) to split the string in words to perform
     * the capitalization. Defaults to white space. Delimiters will be preserved
     * in the result.
     * @return Returns the string with each word's first letter capitalized.
     */
    public static String capitalize(final String str, final char... delimiters) {
        // A null array gives -1 here, so it falls through to whitespace splitting. Only an empty
        // array disables capitalization.
        int delimLen = delimiters == null ? -1 : delimiters.length;
        // A whitespace-only string is also returned unchanged, because isEmptyOrNull trims.
        if (isEmptyOrNull(str) || delimLen == 0) {
            return str;
        }
        char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            char ch = buffer[i];
            if (isDelimiter(ch, delimiters)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Only the first char of each word changes and the rest keep their case, so "hello
                // wORLD" becomes "Hello WORLD".
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * Converts the provided string to HTML rendered {@link Spanned} object.
     *
     * @param html html string that has to be converted
     * @return {@link Spanned} object
     */
    public static Spanned getHTML(String html) {
        // FROM_HTML_MODE_LEGACY needs API 24 or higher.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Makes use of {@link URLUtil} in order to determine if the provided url string is a valid url.
     *
     * @param url The url to be tested.
     * @return boolean
     */
    public static boolean isURL(String url) {
        // Only http and https URLs pass; null or empty input gives false.
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * Provides the current timestamp in the format "yyyy-MM-dd HH:mm:ss"
     *
     * @return string representing current timestamp
     */
    public static String getCurrentTimestampAsString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH keeps the digits ASCII, and the time uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * checks if the given string is null or empty
     *
     * @param input the string to check
     * @return true if the given string is null/empty
     */
    public static boolean isEmptyOrNull(String input) {
        // Whitespace-only input counts as empty.
        return (input == null) || (input.trim().isEmpty());
    }
}
