/*
 * Font loading callback: a Typeface plus a synchronous flag on success, an int reason on failure.
 */
package app.support;

import android.graphics.Typeface;

public abstract class TypefaceCallback {

   public abstract void onFontRetrievalFailed(int reason);

   public abstract void onFontRetrieved(Typeface typeface, boolean synchronous);
}
