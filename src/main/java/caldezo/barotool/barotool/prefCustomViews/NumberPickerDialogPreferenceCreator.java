/*
 * Rebuilds NumberPickerDialogPreference.SavedState objects from a Parcel and allocates typed
 * arrays of them, as Android's Parcelable.Creator contract requires.
 */
package caldezo.barotool.barotool.prefCustomViews;

import android.os.Parcel;
import android.os.Parcelable;

final class NumberPickerDialogPreferenceCreator implements Parcelable.Creator<NumberPickerDialogPreference.SavedState>
{
    public NumberPickerDialogPreference.SavedState createFromParcel ( Parcel p )
    {
        return new NumberPickerDialogPreference.SavedState( p );
    }

    public NumberPickerDialogPreference.SavedState[] newArray ( int s )
    {
        return new NumberPickerDialogPreference.SavedState[s];
    }
}
