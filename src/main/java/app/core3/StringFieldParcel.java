/*
 * Parcelable holding one int code and three strings, written as four tagged fields inside one
 * object header.
 */
package app.core3;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelBase;

public final class StringFieldParcel extends ParcelBase {

    public static final Parcelable.Creator<StringFieldParcel> CREATOR = new BelveRaHandler(12);

    public final int code;
    public final String name;
    public final String kind;
    public final String detail;

    /**
     * The argument order differs from the field order: column becomes code, and fieldName becomes
     * name.
     */
    public StringFieldParcel(String fieldName, int column, String sqlType, String constraint) {
        super(0);
        code = column;
        name = fieldName;
        kind = sqlType;
        detail = constraint;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        // The position from beginObjectHeader is needed by finishObjectHeader to close the header.
        final int pos = ParcelWriter.beginObjectHeader(out, 20293);
        // Field id 1 with size 4 holds the int, and the three strings follow as ids 2 to 4.
        ParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(code);
        ParcelWriter.writeString(out, 2, name);
        ParcelWriter.writeString(out, 3, kind);
        ParcelWriter.writeString(out, 4, detail);
        ParcelWriter.finishObjectHeader(out, pos);
    }
}
