package caldezo.barotool.barotool.prefCustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the storm alert threshold in hPa, stored as a float because PressureForecast reads it with
 * getFloat. The dialog holds one decimal field, prefilled with the stored value.
 */
public class SetThresholdDialogPref extends DialogPreference {

    private float threshold;
    private EditText valueField;

    public SetThresholdDialogPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        valueField = new EditText(getContext());
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueField.setText(String.valueOf(threshold));
        return valueField;
    }

    /**
     * OK stores the typed value; an empty or non-number entry leaves the stored value as it was.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult)
            return;
        try {
            float typed = Float.parseFloat(valueField.getText().toString());
            if (callChangeListener(typed)) {
                threshold = typed;
                persistFloat(threshold);
            }
        } catch (NumberFormatException e) {
            // nothing stored
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 2.0f);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        threshold = restorePersistedValue ? getPersistedFloat(2.0f) : (Float) defaultValue;
    }

    /**
     * Keeps what is typed in the open dialog's field when the screen is rebuilt.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.typedValue = valueField == null ? String.valueOf(threshold) : valueField.getText().toString();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (valueField != null)
            valueField.setText(saved.typedValue);
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SetThresholdDialogPrefCreator();

        String typedValue;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel parcel) {
            super(parcel);
            typedValue = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeString(typedValue);
        }
    }
}
