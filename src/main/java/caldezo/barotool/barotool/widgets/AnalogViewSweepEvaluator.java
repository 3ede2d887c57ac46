/*
 * Linear interpolator for Double values, for a ValueAnimator driving an AnalogView; evaluate casts
 * its Object arguments and passes them to interpolate.
 */
package caldezo.barotool.barotool.widgets;

import android.animation.TypeEvaluator;

class AnalogViewSweepEvaluator implements TypeEvaluator {

    final AnalogView view;

    AnalogViewSweepEvaluator(final AnalogView view) {
        this.view = view;
    }

    /**
     * Returns start plus fraction times the span; fraction 0.75 from 20 to 60 gives 50. A null
     * argument throws on unboxing.
     */
    public Double interpolate(float fraction, Double startValue, Double endValue) {
        double startDouble = (double)startValue;
        double endDouble = (double)endValue;

        return (startDouble + fraction * (endDouble - startDouble));
    }


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Double) startValue, (Double) endValue);
    }
}
