/*
 * Saved view state holding an expanded flag and a position, written to a Parcel after the
 * superclass data and read back in the same order.
 */
package ui.state;

import viewstate.AbsSavedState;

import android.os.Parcel;
import android.os.Parcelable;

public final class PanelState extends AbsSavedState
{
    public static final Parcelable.Creator<PanelState> CREATOR = new ParcelStateCreator(0);
    public boolean expanded;
    public int position;

    public PanelState(Parcel source)
    {
        super(source, null);
        // Any non-zero int reads as true, matching the 1 or 0 that writeToParcel writes.
        this.expanded = source.readInt() != 0;
        this.position = source.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.expanded ? 1 : 0);
        dest.writeInt(this.position);
    }

    public PanelState(Parcelable superState)
    {
        super(superState);
    }
}
