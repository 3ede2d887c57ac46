/*
 * Rebuilds Reading objects from a Parcel through Reading's Parcel constructor and makes typed
 * Reading arrays for the Parcelable machinery.
 */
package caldezo.barotool.barotool;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadingCreator implements Parcelable.Creator<Reading>
{
    public Reading createFromParcel(Parcel parcel)
    {
        return new Reading(parcel);
    } // end createFromParcel

    public Reading[] newArray(int size)
    {
        return new Reading[size];
    } // end newArray

} // end class ReadingCreator
