/*
 * Handles the edit item of a reading's context menu by opening a dialog prefilled with that
 * reading's displayed value; OK hands the reading to EditConfirmListener, which reads the edited
 * text from the activity's editField.
 */
package caldezo.barotool.barotool;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;

class EditItemListener implements MenuItem.OnMenuItemClickListener{
    final dbAcctivity activity;
    EditItemListener (dbAcctivity parentActivity){
        activity = parentActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int context_id = item.getItemId();

        Reading current_item = (Reading) (activity.readings.get(menuInfo.position));

        LayoutInflater factory = LayoutInflater.from(activity);
        activity.dialogView = factory.inflate(R.layout.dialog_db_edit, null);

        AlertDialog.Builder adbuilder = new AlertDialog.Builder(activity);
        adbuilder.setTitle(activity.getResources().getString(R.string.db_ac_dialog_title));
        adbuilder.setView(activity.dialogView);
        // The field is kept on the activity so the confirm listener can read the edited text when
        // OK is pressed.
        activity.editField = (TextView) activity.dialogView.findViewById(R.id.editText);
        activity.editField.setText(current_item.value);

        adbuilder.setPositiveButton("OK", new EditConfirmListener(this, current_item));

        final AlertDialog eDialog = adbuilder.create();
        eDialog.show();

        // Returning false does not consume the click, so the activity's onContextItemSelected
        // still runs for it.
        return false;
    }


}
