/*
 * Puts widget one's background, circle and text colours back to their R.color defaults when its
 * reset preference is clicked. The three values are read from the activity's resources as packed
 * colour ints and written in one commit(), which saves them synchronously before the method
 * returns.
 */
package caldezo.barotool.barotool;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class WidgetOneResetListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settings;

    WidgetOneResetListener(SettingsFragment activity)
    {
        this.settings = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.settings.getActivity().getApplicationContext());
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt("w1_bg_color", this.settings.getActivity().getResources().getColor(R.color.default_bg));
        prefsEdit.putInt("w1_circle_color", this.settings.getActivity().getResources().getColor(R.color.default_circle));
        prefsEdit.putInt("w1_text_color", this.settings.getActivity().getResources().getColor(R.color.default_text));
        prefsEdit.commit();
        // Returning false leaves the click unhandled, so the framework's own click handling for
        // the preference still runs.
        return false;
    }
}
