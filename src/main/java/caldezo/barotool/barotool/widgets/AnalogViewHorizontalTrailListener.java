/*
 * Sends each animated Double from a ValueAnimator to the view's setRealSpeed, so every animation
 * frame updates the view's real speed.
 */
package caldezo.barotool.barotool.widgets;

import android.animation.ValueAnimator;

class AnalogViewHorizontalTrailListener implements  ValueAnimator.AnimatorUpdateListener {

    final AnalogViewHorizontal view;

    AnalogViewHorizontalTrailListener(final AnalogViewHorizontal view) {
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
