/*
 * Rebuilds SetThresholdDialogPref.SavedState objects from a Parcel and allocates typed arrays of
 * them, as Android's Parcelable.Creator contract requires.
 */
package caldezo.barotool.barotool.prefCustomViews;

import android.os.Parcel;
import android.os.Parcelable;

final class SetThresholdDialogPrefCreator implements Parcelable.Creator<SetThresholdDialogPref.SavedState> {
    public SetThresholdDialogPref.SavedState createFromParcel(Parcel parcel) {
        return new SetThresholdDialogPref.SavedState(parcel);
    }

    public SetThresholdDialogPref.SavedState[] newArray(int size) {
        return new SetThresholdDialogPref.SavedState[size];
    }
}
