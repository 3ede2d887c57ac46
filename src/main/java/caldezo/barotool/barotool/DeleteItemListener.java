/*
 * Handles the delete item of a reading's context menu: removes the row from the data table by its
 * id, then from the in-memory list, then redraws the list.
 */
package caldezo.barotool.barotool;

import android.view.MenuItem;
import android.widget.AdapterView;

class DeleteItemListener implements MenuItem.OnMenuItemClickListener{
    final dbAcctivity activity;

    DeleteItemListener(dbAcctivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int context_id = item.getItemId();

        Reading current_item = (Reading) (activity.readings.get(menuInfo.position));
        DataUtils.deleteRow(activity, "data", current_item.id);

        // Removing at the same position after the database delete keeps the list in step with the
        // table.
        activity.readings.remove(menuInfo.position);
        activity.adapter.notifyDataSetChanged();

        return false;
    }
}
