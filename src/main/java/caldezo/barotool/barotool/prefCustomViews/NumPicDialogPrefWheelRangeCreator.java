/*
 * Rebuilds NumPicDialogPrefWheelRange.SavedState objects from a Parcel and allocates typed arrays
 * of them, as Android's Parcelable.Creator contract requires.
 */
package caldezo.barotool.barotool.prefCustomViews;

import android.os.Parcel;
import android.os.Parcelable;

final class NumPicDialogPrefWheelRangeCreator implements Parcelable.Creator<NumPicDialogPrefWheelRange.SavedState> {
    public NumPicDialogPrefWheelRange.SavedState createFromParcel(Parcel parcel) {
        return new NumPicDialogPrefWheelRange.SavedState(parcel);
    }

    public NumPicDialogPrefWheelRange.SavedState[] newArray(int size) {
        return new NumPicDialogPrefWheelRange.SavedState[size];
    }
}
