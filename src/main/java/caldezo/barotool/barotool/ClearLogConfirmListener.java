/*
 * On OK, clears the "data" table through DataUtils.clearTable, using the fragment's activity
 * reached via parent, and then cancels the dialog.
 */
package caldezo.barotool.barotool;

import android.content.DialogInterface;

class ClearLogConfirmListener implements DialogInterface.OnClickListener {


    final ClearLogClickListener parent;

    ClearLogConfirmListener(ClearLogClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DataUtils.clearTable(this.parent.settings.getActivity(), "data");
        dialog.cancel();
    }
}
