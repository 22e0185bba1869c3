/*
 * Throwable that carries an optional SDK error and an optional response, either of which may be
 * null. Both fields are public, but only the error has a getter.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import org.jetbrains.annotations.Nullable;

public final class HVException extends Throwable {
    @Nullable
    public final HVError error;
    @Nullable
    public final HVResponse response;

    public HVException(@Nullable final HVError error, @Nullable final HVResponse response) {
        this.error = error;
        this.response = response;
    }

    @Nullable
    public final HVError getError() {
        return this.error;
    }
}
