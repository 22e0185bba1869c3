/*
 * Parcelable record holding a status code and three strings, written into a Parcel as one object
 * with numbered fields, with CREATOR as its Parcelable.Creator.
 */
package app.core3;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelableBase;

final public class ScanResultParcelable extends ParcelableBase
{
    final public static Parcelable.Creator<ScanResultParcelable> CREATOR;

    public String detail;
    public String name;
    public int status;
    public String value;

    static {
        CREATOR = new BelveRaHandler(24);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // The returned position is handed to finishObjectHeader at the end, so every field write
        // must sit between these two calls.
        final int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        // The int status is field 2 and gets its own header first, because Parcel.writeInt writes
        // no field number. The strings follow as fields 3 to 5.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.status);
        ParcelWriter.writeString(parcel, 3, this.name);
        ParcelWriter.writeString(parcel, 4, this.value);
        ParcelWriter.writeString(parcel, 5, this.detail);
        ParcelWriter.finishObjectHeader(parcel, header);
    }

    public ScanResultParcelable() {
        super(0);
    }
}
