/*
 * Checks the integer code PressureForecast.forecast gives for short series of hPa readings and a
 * period name. code places four values in slots 1 to 4 of a five-slot array, leaves slot 0 at 0,
 * and passes the same second array every time. The codes seen are 0 for steady, 1 rise, 2 slow
 * rise, 3 slow fall, 4 fall and 6 for a jump past the storm threshold. That threshold defaults to
 * 2.0, is read from pref_sa_thold, and is scaled by the period.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trend codes PressureForecast gives WService (values: unused, fourth last, third last, last, current). */
@RunWith(RobolectricTestRunner.class)
public class PressureForecastTest {
    Context app = RuntimeEnvironment.getApplication();

    int code(double fourth, double third, double last, double current, String period) {
        // The second array is the same in every case, so results depend only on the series, the
        // period and the stored threshold.
        return PressureForecast.forecast(new double[]{0, fourth, third, last, current}, new double[]{730, 740}, app, period);
    }

    @Test
    public void trendCodes() {
        assertEquals("rise", 1, code(1000, 1003, 1006, 1006, "hour1"));
        assertEquals("slow rise", 2, code(1000, 1001, 1001.2, 1001.2, "hour1"));
        assertEquals("fall", 4, code(1006, 1003, 1000, 1000, "hour1"));
        assertEquals("slow fall", 3, code(1000.4, 1000.2, 1000, 1000, "hour1"));
        // A fall of 3 then a rise of 1 gives the slow-fall code, and a rise then a fall gives the
        // fall code.
        assertEquals("fall then rise", 3, code(1003, 1000, 1001, 1001, "hour1"));
        assertEquals("rise then fall", 4, code(1000, 1003, 1001, 1001, "hour1"));
        assertEquals("steady", 0, code(1000, 1000, 1000, 1000, "hour1"));
    }

    @Test
    public void stormPastTheThresholdScaledForThreeHours() {
        // last is 2.0 below current: the default threshold
        assertEquals(6, code(1000, 1000, 1000, 1002, "hour1"));
        // A jump of 1.9 is below the default 2.0 and gives 0.
        assertEquals(0, code(1000, 1000, 1000, 1001.9, "hour1"));
        // hour3 takes 2.5 times the threshold, in any case
        assertEquals(0, code(1000, 1000, 1000, 1004, "HOUR3"));
        // For hour3 the threshold is 2.0 × 2.5 = 5.0, so a jump of 4 gives 0 and a jump of 5 gives
        // 6.
        assertEquals(6, code(1000, 1000, 1000, 1005, "hour3"));
        // A stored threshold of 3 replaces the default: a jump of 2 no longer counts, but 3 does.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("pref_sa_thold", 3f).commit();
        assertEquals(0, code(1000, 1000, 1000, 1002, "hour1"));
        assertEquals(6, code(1000, 1000, 1000, 1003, "hour1"));
    }
}
