/*
 * Ends a tap window: it clears the tap count and start time so the next tap opens a fresh window,
 * and it shows a toast only when adEnabled differs from adWasEnabled.
 */
package caldezo.barotool.barotool;

import android.widget.Toast;

class AdToggleToast implements Runnable {

    final SettingsFragment settings;

    AdToggleToast(SettingsFragment activity)
    {
        this.settings = activity;
    }

    @Override
    public void run()
    {
        this.settings.adTapCount = 0;
        this.settings.lastTapTime = 0;

        // When both flags are equal, neither branch runs and no toast appears. Syncing
        // adWasEnabled after a toast stops the same change from being reported twice.
        if (this.settings.adWasEnabled && !this.settings.adEnabled)
        {
            Toast.makeText(this.settings.getActivity(), this.settings.getResources().getString(R.string.ads_report_off), Toast.LENGTH_SHORT).show();

            this.settings.adWasEnabled = this.settings.adEnabled;
        }

        if (!this.settings.adWasEnabled && this.settings.adEnabled)
        {
            Toast.makeText(this.settings.getActivity(), this.settings.getResources().getString(R.string.ads_report_on), Toast.LENGTH_SHORT).show();

            this.settings.adWasEnabled = this.settings.adEnabled;
        }
    }
}
