/*
 * Counts taps on the about preference in SettingsFragment's shared fields and writes
 * pref_ad_active once the count passes ten. The first tap posts adToggleRunnable on the fragment's
 * handler; when it runs, AdToggleToast clears adTapCount and lastTapTime, so the count must pass
 * ten inside one three-second window.
 */
package caldezo.barotool.barotool;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class AdToggleClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settings;

    AdToggleClickListener(SettingsFragment fragment)
    {
        this.settings = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // More than ten taps on the about entry flip the ads setting
        this.settings.adTapCount++;
        if (this.settings.adTapCount > 10)
        {
            // The choice uses adWasEnabled, not adEnabled, so taps 11, 12 and later in one window
            // all write the same value instead of toggling back; with ads on, 15 quick taps end
            // with pref_ad_active false.
            if (this.settings.adWasEnabled)
            {
                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this.settings.getActivity().getApplicationContext());
                SharedPreferences.Editor prefsEdit1 = prefs1.edit();
                prefsEdit1.putBoolean("pref_ad_active", false);
                prefsEdit1.commit();
                this.settings.adEnabled = false;
            }
            else
            {
                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this.settings.getActivity().getApplicationContext());
                SharedPreferences.Editor prefsEdit1 = prefs1.edit();
                prefsEdit1.putBoolean("pref_ad_active", true);
                prefsEdit1.commit();
                this.settings.adEnabled = true;
            }
        }
        // The first tap starts a three second window, after which the counter resets
        if (this.settings.lastTapTime == 0)
        {
            this.settings.lastTapTime = System.currentTimeMillis();
            // Removing first keeps at most one pending reset for this runnable.
            this.settings.handler.removeCallbacks(this.settings.adToggleRunnable);
            this.settings.handler.postDelayed(this.settings.adToggleRunnable, 3000L);

        }
        // Returning true marks the click handled.
        return true;
    }
}
