/*
 * Sends each animated Double from a ValueAnimator to the AnalogView's setSpeed on every animation
 * frame.
 */
package caldezo.barotool.barotool.widgets;

import android.animation.ValueAnimator;

class AnalogViewSpeedListener implements  ValueAnimator.AnimatorUpdateListener {

    final AnalogView view;

    AnalogViewSpeedListener(final AnalogView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        Double v_updated = (Double) updatedAnimation.getAnimatedValue();
        // Frames whose animated value is null are skipped.
        if (v_updated != null) {
            this.view.setSpeed(v_updated);
        }
    }

}
