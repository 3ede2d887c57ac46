/*
 * Launches MainActivity five times in one test to check that the rate dialog is absent on the
 * first two launches and shows from the third. It also checks that each button press records a
 * RATE event whose action names the choice. launchAndPress clears Robolectric's record of dialogs
 * first, so a null latest dialog means that launch showed none. The hits of the last activity's
 * tracker must hold the choices from launches three to five in order.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** From the third launch the rate dialog shows, and each choice reaches the tracker. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    // launches MainActivity and presses the button of the rate dialog, if it shows
    static MainActivity launchAndPress(int button) {
        // Clears the dialog left by an earlier launch so it is not pressed again.
        ShadowAlertDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            assertTrue(dialog.isShowing());
            // After the press the looper is idled so the click handler and its tracker hit run.
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void showsFromThirdLaunchAndReportsEachChoice() {
        // On the first two launches no dialog shows and the press is skipped.
        launchAndPress(AlertDialog.BUTTON_POSITIVE);
        launchAndPress(AlertDialog.BUTTON_POSITIVE);
        // Because launchAndPress reset the record, null here proves the second launch showed no
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launchAndPress(AlertDialog.BUTTON_POSITIVE);
        launchAndPress(AlertDialog.BUTTON_NEGATIVE);
        MainActivity activity = launchAndPress(AlertDialog.BUTTON_NEUTRAL);
        List<String> rates = new ArrayList<String>();
        // Keeps only the actions of hits whose category is RATE, in the order they were recorded.
        for (Map<String, String> hit : activity.tracker.hits)
            if ("RATE".equals(hit.get("&ec"))) rates.add(hit.get("&ea"));
        assertEquals(List.of("RATE:YES", "RATE:NO", "RATE:LATER"), rates);
    }
}
