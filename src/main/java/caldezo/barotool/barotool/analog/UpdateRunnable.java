/*
 * Performs one gauge update and reposts itself after 6000 ms on the fragment's handler, so it
 * keeps running until onDetach removes it.
 */
package caldezo.barotool.barotool.analog;

import android.content.res.Configuration;

import caldezo.barotool.barotool.MainActivity;

class UpdateRunnable implements Runnable {
    final AnalogFragment fragment;

    UpdateRunnable(AnalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.wearSource = fragment.prefs.getBoolean("pref_wear_source", false);
        if (fragment.wearSource) {
            fragment.wearPressure = Float.parseFloat(fragment.prefs.getString("last_wear_value", "950"));
        }
        fragment.applyUnits();
        // In mmHg, 1000 × 0.750061505 plus a 2.0 correction (about 1.50) gives about 751.56;
        // negative results clamp to 0 before the unitsMinValue offset.
        double correctedPressure = fragment.wearPressure * fragment.unitFactor + fragment.correctedUnitOffset;
        if (correctedPressure < 0) {
            correctedPressure = 0;
        }
        if (fragment.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragment.analogView.animateTo(correctedPressure - MainActivity.unitsMinValue, true);
        } else {
            fragment.analogViewHorizontal.animateTo(correctedPressure - MainActivity.unitsMinValue, true);
        }
        fragment.handler.postDelayed(this, 6000);

    }
}
