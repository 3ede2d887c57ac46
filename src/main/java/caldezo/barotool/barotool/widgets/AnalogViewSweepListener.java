/*
 * Sends each animated Double from a ValueAnimator to the AnalogView's setRealSpeed on every
 * animation frame.
 */
package caldezo.barotool.barotool.widgets;

import android.animation.ValueAnimator;

class AnalogViewSweepListener implements  ValueAnimator.AnimatorUpdateListener {

    final AnalogView view;

    AnalogViewSweepListener(final AnalogView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        Double v_updated = (Double) updatedAnimation.getAnimatedValue();
        // Frames whose animated value is null are skipped.
        if (v_updated != null) {
            this.view.setRealSpeed(v_updated);
        }
    }

}
