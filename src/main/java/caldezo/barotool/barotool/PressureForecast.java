/*
 * Turns a window of five pressure samples into an integer trend code, one of 0, 1, 2, 3, 4 or 6. A
 * rise from values[3] to values[4] of at least a preference threshold returns 6 at once. Otherwise
 * the code follows the signs and sizes of the two earlier steps, values[3] minus values[2] and
 * values[2] minus values[1], which the helper predicates test.
 */
package caldezo.barotool.barotool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PressureForecast {
    /**
     * Needs at least five values, with index 4 the newest; a key_value of "hour3" multiplies the
     * threshold by 2.5.
     */
    public static int forecast(double[] values, double[] times, Context context, String key_value)
    {
        double currentPressure = values[4];
        double lastPressure = values[3];
        double thirdlastPressure = values[2];
        double fourthlastPressure = values[1];
        double fifthlastPressure = values[0];
        int trend = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double value_multiplier = 1;
        if(key_value.equalsIgnoreCase("hour3"))
        {
            value_multiplier = 2.5;
        }

        // Example: with the default threshold 2.0, current 1005.0 after 1002.5 gives -2.5 <= -2.0,
        // so the result is 6; under hour3 the limit is -5.0 and the same step falls through.
        if(lastPressure - currentPressure <= 0 - (prefs.getFloat("pref_sa_thold", 2.0f)) *value_multiplier)
        {
            trend = 6;
        } else {

            // Both steps zero or above: the second test covers the first, so the result is 2 when
            // the latest step is under 0.5 and the earlier one under 2.0, else 1; steps of 0.3 and
            // 1.0 give 2.
            if(arrayNegative(new double[]{lastPressure - thirdlastPressure, thirdlastPressure - fourthlastPressure})) {
                trend = 1;
                if (lastPressure - thirdlastPressure < 0.5 && thirdlastPressure - fourthlastPressure < 0.5){
                    trend = 2;
                }

                if (lastPressure - thirdlastPressure < 0.5 && thirdlastPressure - fourthlastPressure < 2.0){
                    trend = 2;
                }
            }

            // Both steps zero or below: 4, lowered to 3 when the latest step is within 0.5 of
            // zero, unless the earlier step is exactly 0.5 in size.
            if(arrayPositive(new double[]{lastPressure - thirdlastPressure, thirdlastPressure - fourthlastPressure})) {
                trend = 4;
                if (Math.abs(lastPressure - thirdlastPressure) < 0.5 && Math.abs(thirdlastPressure - fourthlastPressure) < 0.5 ) {
                    trend = 3;
                }
                if (Math.abs(lastPressure - thirdlastPressure) < 0.5 && Math.abs(thirdlastPressure - fourthlastPressure) > 0.5 ) {
                    trend = 3;
                }
            }

            // With steps of opposite sign, one inner case always matches: a fall then a rise gives
            // 3, and a rise then a fall gives 4.
            if(!arrayNegative(new double[]{lastPressure - thirdlastPressure, thirdlastPressure - fourthlastPressure}) &&
                    !arrayPositive(new double[]{lastPressure - thirdlastPressure, thirdlastPressure - fourthlastPressure})) {
                if(thirdlastPressure - fourthlastPressure < 0 && lastPressure - thirdlastPressure > 0) {
                    trend = 3;
                }

                if(thirdlastPressure - fourthlastPressure > 0 && lastPressure - thirdlastPressure < 0) {
                    trend = 4;
                }
            }

            // Two zero steps pass both sign tests above and end at 3, so this last check replaces
            // that with 0.
            if(forValues(new double[]{lastPressure - thirdlastPressure, thirdlastPressure - fourthlastPressure})) {
                trend = 0;
            }
        }

        return trend;
    }

    // true if every value is zero
    public static boolean forValues(double[] values)
    {
        boolean all = true;
        boolean check = false;
        for(double p : values) {
            if(p != 0.0){
                check = true;
            }
        }

        if(!check) {
            return all;
        } else {
            return false;
        }
    }

    // true if no value is below zero
    public static boolean arrayNegative(double[] values)
    {
        boolean negative = true;
        boolean check = false;
        for(double p : values) {
            if(!(p >= 0.0)) {
                check = true;
            }
        }
        if(!check) {
            return negative;
        } else {
            return false;
        }
    }
    // true if no value is above zero
    public static boolean arrayPositive(double[] values)
    {
        boolean positive = true;
        boolean check = false;
        for(double p : values) {
            if(!(p <= 0.0)) {
                check = true;
            }
        }
        if(!check) {
            return positive;
        } else {
            return false;
        }
    }
}
