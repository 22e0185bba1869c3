/*
 * Adapts a Picasso image-load callback to one function: a successful load calls it with null, and
 * a failed load calls it with an exception.
 */
package co.belrabex.hyperkyc;

import android.net.Uri;

import com.squareup.picasso.Callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public final class ImageLoadCallback implements Callback {

    public final Function1<Exception, Unit> onResult;

    public final Uri imageUri;

    public ImageLoadCallback(Function1<? super Exception, Unit> onResult, Uri uri) {
        this.onResult = (Function1<Exception, Unit>) onResult;
        this.imageUri = uri;
    }

    @Override
    public final void onError(@Nullable Exception exc) {
        Function1<Exception, Unit> function1 = this.onResult;
        // Picasso can report an error without an exception, so a fallback naming the URI is built
        // and onResult never receives null on failure.
        if (exc == null) {
            exc = new Exception("error loading image - " + this.imageUri);
        }
        function1.invoke(exc);
    }

    @Override
    public final void onSuccess() {
        this.onResult.invoke(null);
    }
}
