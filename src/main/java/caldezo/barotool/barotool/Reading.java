package caldezo.barotool.barotool;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored row of the data table: its database id, its time string and its value as shown in
 * the list.
 */
public class Reading implements Parcelable {

    public static final Parcelable.Creator<Reading> CREATOR = new ReadingCreator();

    public String id;
    public String time;
    public String value;

    Reading(String id, String time, String value) {
        this.id = id;
        this.time = time;
        this.value = value;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    Reading(Parcel parcel) {
        this.id = parcel.readString();
        this.time = parcel.readString();
        this.value = parcel.readString();
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(time);
        parcel.writeString(value);
    }
}
