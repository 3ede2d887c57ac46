/*
 * Raises the pending calibration offset by 0.1, then shows the new total correction in the dialog
 * and the corrected reading, each rounded to one decimal.
 */
package caldezo.barotool.barotool;

import android.view.View;

class IncrementListener implements View.OnClickListener {
    final MainActivity activity;

    IncrementListener(MainActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view) {
        activity.calibrationExtra = activity.calibrationExtra + 0.1;
        activity.dialogLabel.setText(String.format("%.1f", activity.calibrationBase + activity.calibrationExtra ));
        activity.valueView.setText(String.format("%.1f", activity.calibratedValue + activity.calibrationExtra));
    }
}
