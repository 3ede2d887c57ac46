/*
 * Landscape gauge click handler: each tap toggles the fragment's smoothing flag and switches
 * sampleIntervalMs between 100 ms while smoothing and 6000 ms otherwise.
 */
package caldezo.barotool.barotool.analog;

import android.view.View;

class RangeToggleListener implements View.OnClickListener {
    final AnalogFragment fragment;

    RangeToggleListener(AnalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!this.fragment.smoothing) {

            this.fragment.smoothing = true;
            this.fragment.sampleIntervalMs = 100;

        } else {

            fragment.smoothing = false;
            fragment.sampleIntervalMs = 6000;
        }
    }
}
