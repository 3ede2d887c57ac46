/*
 * Portrait gauge click handler: each tap flips the fragment's smoothing flag and changes nothing
 * else, unlike the landscape handler, which also sets the interval.
 */
package caldezo.barotool.barotool.analog;

import android.view.View;

class SmoothingToggleListener implements View.OnClickListener {
    final AnalogFragment fragment;

    SmoothingToggleListener(AnalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!this.fragment.smoothing) {

            this.fragment.smoothing = true;

        } else {

            fragment.smoothing = false;

        }
    }
}
