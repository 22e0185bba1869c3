/*
 * Parcelable holding a latitude and longitude pair, written as two tagged double fields inside one
 * object header.
 */
package app.core3;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelBase;

public final class DoublePairParcel extends ParcelBase {

    public static final Parcelable.Creator<DoublePairParcel> CREATOR = new BelveRaHandler(13);

    public final double latitude;
    public final double longitude;

    public DoublePairParcel(double lat, double lng) {
        super(0);
        latitude = lat;
        longitude = lng;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        // The returned position must reach finishObjectHeader so the header can be closed after
        // both fields.
        final int pos = ParcelWriter.beginObjectHeader(out, 20293);
        // Field id 1 has size 8, which fits one double; longitude follows as field id 2 with the
        // same size.
        ParcelWriter.writeHeader(out, 1, 8);
        out.writeDouble(latitude);
        ParcelWriter.writeHeader(out, 2, 8);
        out.writeDouble(longitude);
        ParcelWriter.finishObjectHeader(out, pos);
    }
}
