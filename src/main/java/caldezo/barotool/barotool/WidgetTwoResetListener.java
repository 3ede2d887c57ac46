/*
 * On click, writes widget two's unfinished-circle, finished-circle and text colour ints from
 * resources in a single synchronous commit().
 */
package caldezo.barotool.barotool;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Restores widget two's colours to the defaults BaroWidgetExp reads them with.
 */
class WidgetTwoResetListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settings;

    WidgetTwoResetListener(SettingsFragment activity)
    {
        this.settings = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.settings.getActivity().getApplicationContext());
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt("w2_circle_unfinished_color", this.settings.getActivity().getResources().getColor(R.color.default_w2_unfin_circle));
        prefsEdit.putInt("w2_circle_finished_color", this.settings.getActivity().getResources().getColor(R.color.default_w2_fin_circle));
        // The text colour reuses R.color.default_text, the same resource WidgetOneResetListener
        // writes to w1_text_color, so both widgets reset to one text colour.
        prefsEdit.putInt("w2_text_color", this.settings.getActivity().getResources().getColor(R.color.default_text));
        prefsEdit.commit();
        // Returning false, as in the widget one listener, does not mark the click handled, so the
        // framework's own click handling still runs.
        return false;
    }
}
