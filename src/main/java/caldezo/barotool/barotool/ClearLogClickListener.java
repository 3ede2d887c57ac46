/*
 * Opens a confirmation dialog when the clear-log preference is clicked, with title log_clear and
 * body text log_clear_1 in R.layout.dialog_simple. Only the OK button is wired, to
 * ClearLogConfirmListener, which receives this listener to reach the fragment. Dismissing the
 * dialog any other way clears nothing.
 */
package caldezo.barotool.barotool;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ClearLogClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settings;

    ClearLogClickListener(SettingsFragment activity)
    {
        this.settings = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        LayoutInflater li = LayoutInflater.from(this.settings.getActivity());
        // A null root is enough here because the dialog becomes the parent once the view is set.
        View calibView = li.inflate(R.layout.dialog_simple, null);
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this.settings.getActivity());
        alertDialogBuilder2.setTitle(this.settings.getResources().getString(R.string.log_clear));
        alertDialogBuilder2.setView(calibView);

        // The layout must contain a view with id textView, or findViewById returns null and
        // setText throws.
        TextView calibText = (TextView) calibView.findViewById(R.id.textView);
        calibText.setText(this.settings.getResources().getString(R.string.log_clear_1));
        alertDialogBuilder2.setPositiveButton("OK", new ClearLogConfirmListener(this));
        AlertDialog alertDialog = alertDialogBuilder2.create();
        alertDialog.show();

        return true;
    }
}
