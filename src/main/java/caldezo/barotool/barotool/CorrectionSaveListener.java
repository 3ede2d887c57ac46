/*
 * Saves the dialog's calibration to preferences in hPa, loads it back into the activity, redraws
 * the analog view and clears the pending step offset.
 */
package caldezo.barotool.barotool;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class CorrectionSaveListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    CorrectionSaveListener(MainActivity activity1) {
        activity  = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        // Converts the correction from the shown unit back to hPa, e.g. 0.06 inHg / 0.02953 is
        // about 2.0 hPa.
        editor.putFloat("pref_user_correction",
                (float) ((activity.calibrationBase + activity.calibrationExtra) / activity.unitScale));
        editor.commit();
        // The value is read back from preferences, so userCorrection holds exactly the float that
        // was stored.
        activity.userCorrection = prefs.getFloat("pref_user_correction", 0.0f);

        activity.refreshAnalogFragment();

        // Resetting to zero means the next calibration dialog starts with no leftover steps from
        // this one.
        activity.calibrationExtra = 0.0;
        dialog.cancel();
    }
}
