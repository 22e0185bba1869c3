/*
 * Builds saved-state objects, and arrays of them, for the Parcelable framework, with the type
 * number given at construction picking one class out of a fixed set; PanelState.CREATOR uses type
 * 0. Both createFromParcel overloads and newArray switch on the same numbers, so each number maps
 * to one class in all three places, and any other number, negative or above 17, falls to
 * FallbackState. The overload without a ClassLoader passes null wherever the other passes its
 * loader.
 */
package ui.state;

import tabs.TabState;

import lists.ListState;

import panels.PanelHolder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.V0_2;
import androidx.appcompat.widget.k1_2;
import androidx.fragment.app.E_2;
import androidx.recyclerview.widget.g0_2;

import menus.MenuState;

import panels.ItemState;

import groups.GroupState;

import rows.RowState;

import sheets.SheetState;

import parcels.ParcelState;

import bundles.BundleState;

import viewstate.AbsSavedState;

import lists.ViewState;

import text.TextState;

import fallback.FallbackState;

// One creator class shared by several saved-state types; the type selects which one is built.
public final class ParcelStateCreator implements Parcelable.ClassLoaderCreator
{
    /**
     * Fixed for the creator's life; values 0 to 17 have their own classes and all others use the
     * fallback.
     */
    public final int type;

    public ParcelStateCreator(int i)
    {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader)
    {
        // The loader goes to every constructor that takes one; PanelState's constructor takes
        // none.
        switch (this.type)
        {
            case 0:
                return new PanelState(in);
            case 1:
                return new BundleState(in, loader);
            case 2:
                return new ParcelState(in, loader);
            case 3:
                return new SheetState(in, loader);
            case 4:
                // Type 4 reads an empty state: the stored superstate must be null, and the result
                // is the shared EMPTY_STATE instance, not a new object; a non-null superstate
                // throws IllegalStateException.
                Parcelable superState = in.readParcelable(loader);
                if (superState != null)
                {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 5:
                return new RowState(in, loader);
            case 6:
                // After the constructor's own reads come three more values in this order: view id,
                // position, child state; the writing side must emit them in the same order, or
                // every later field is misread.
                TabState tabState = new TabState(in, loader);
                tabState.viewId = in.readInt();
                tabState.position = in.readInt();
                tabState.childState = in.readParcelable(loader);
                return tabState;
            case 7:
                return new ViewState(in, loader);
            case 8:
                return new ListState(in, loader);
            case 9:
                return new GroupState(in, loader);
            case 10:
                return new ItemState(in, loader);
            case 11:
                return new PanelHolder(in, loader);
            case 12:
                return new V0_2(in, loader);
            case 13:
                return new k1_2(in, loader);
            case 14:
                return new E_2(in, loader);
            case 15:
                return new g0_2(in, loader);
            case 16:
                return new TextState(in, loader);
            case 17:
                return new MenuState(in, loader);
            // Catches every unmatched type, including negative ones.
            default:
                return new FallbackState(in, loader);
        }
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Element types must match what createFromParcel returns for the same type; type 4 uses
        // the base AbsSavedState array.
        switch (this.type)
        {
            case 0:
                return new PanelState[size];
            case 1:
                return new BundleState[size];
            case 2:
                return new ParcelState[size];
            case 3:
                return new SheetState[size];
            case 4:
                return new AbsSavedState[size];
            case 5:
                return new RowState[size];
            case 6:
                return new TabState[size];
            case 7:
                return new ViewState[size];
            case 8:
                return new ListState[size];
            case 9:
                return new GroupState[size];
            case 10:
                return new ItemState[size];
            case 11:
                return new PanelHolder[size];
            case 12:
                return new V0_2[size];
            case 13:
                return new k1_2[size];
            case 14:
                return new E_2[size];
            case 15:
                return new g0_2[size];
            case 16:
                return new TextState[size];
            case 17:
                return new MenuState[size];
            default:
                return new FallbackState[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel in)
    {
        // Same dispatch as the loader overload; a new type needs a case in both overloads and in
        // newArray.
        switch (this.type)
        {
            case 0:
                return new PanelState(in);
            case 1:
                return new BundleState(in, null);
            case 2:
                return new ParcelState(in, null);
            case 3:
                return new SheetState(in, null);
            case 4:
                // A null loader makes readParcelable fall back to the default class loader.
                Parcelable superState = in.readParcelable(null);
                if (superState != null)
                {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 5:
                return new RowState(in, null);
            case 6:
                // The same three extra reads as the loader overload, in the same order.
                TabState tabState = new TabState(in, null);
                tabState.viewId = in.readInt();
                tabState.position = in.readInt();
                tabState.childState = in.readParcelable(null);
                return tabState;
            case 7:
                return new ViewState(in, null);
            case 8:
                return new ListState(in, null);
            case 9:
                return new GroupState(in, null);
            case 10:
                return new ItemState(in, null);
            case 11:
                return new PanelHolder(in, null);
            case 12:
                return new V0_2(in, null);
            case 13:
                return new k1_2(in, null);
            case 14:
                return new E_2(in, null);
            case 15:
                return new g0_2(in, null);
            case 16:
                return new TextState(in, null);
            case 17:
                return new MenuState(in, null);
            default:
                return new FallbackState(in, null);
        }
    }
}
