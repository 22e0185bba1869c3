/*
 * Parcelable carrying a label and a number, written as an object header followed by field 2, the
 * int, and field 3, the string.
 */
package app.core3;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.BaseParcelable;

public final class PayloadParcelable extends BaseParcelable {

    public static final Parcelable.Creator<PayloadParcelable> CREATOR = new BelveRaHandler(27);

    public String label;
    public int number;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int s = ParcelWriter.beginObjectHeader(parcel, 20293);
        // The field 2 header declares a 4-byte payload, matching the single writeInt that follows.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.number);
        ParcelWriter.writeString(parcel, 3, this.label);
        ParcelWriter.finishObjectHeader(parcel, s);
    }

    public PayloadParcelable() {
        super(0);
    }
}
