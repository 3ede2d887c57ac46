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

        // Stores a ratio rather than an offset, e.g. (1000 + 2.0) / 1000 = 1.002. A zero
        // referenceValue gives Infinity or NaN.
        editor.putFloat("pref_user_correction",
                (float) ((activity.basePressure + activity.correctionOffset) / activity.referenceValue));
        editor.commit();
        // Read back after commit so userCorrection matches the stored float precision.
        activity.userCorrection = prefs.getFloat("pref_user_correction", 0.0f);

        activity.refreshGraphFragment();

        // Reset after the refresh so the next calibration starts from zero.
        activity.correctionOffset = 0.0;
        dialog.cancel();
    }
}
