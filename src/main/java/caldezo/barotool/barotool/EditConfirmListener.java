package caldezo.barotool.barotool;

import android.content.DialogInterface;

class EditConfirmListener implements DialogInterface.OnClickListener{
    final EditItemListener parent;
    final Reading reading;

    EditConfirmListener(EditItemListener listener, Reading item){
        parent = listener;
        reading = item;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Writes only when the text changed. The entry is in the display unit, so dividing by
        // unitFactor stores hPa, e.g. 750.06 mmHg / 0.750061505 ≈ 1000. An empty or non-numeric
        // entry changes nothing.
        if(!reading.value.equals(parent.activity.editField.getText().toString())) {
            try {
                DataUtils.updateRow(parent.activity, "data", reading.id ,"" + Double.parseDouble(parent.activity.editField.getText().toString()) / parent.activity.unitFactor.doubleValue());
            } catch (NumberFormatException e) {
                return;
            }
            reading.setValue(parent.activity.editField.getText().toString());
            parent.activity.adapter.notifyDataSetChanged();
        } // end if
    } // end onClick
}
