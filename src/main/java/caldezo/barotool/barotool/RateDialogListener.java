/*
 * Logs every result code from the rate dialog. For -3, -2 and -1 it also passes the activity's
 * tracker an object built from "RATE" and RATE:LATER, RATE:NO or RATE:YES respectively; any other
 * code is only logged.
 */
package caldezo.barotool.barotool;

import android.util.Log;

// listens for dialog events of the rate dialog
class RateDialogListener implements a.a.a.f {
    final MainActivity activity;

    RateDialogListener(MainActivity mainActivity) {
        activity  = mainActivity;
    }

    @Override
    public void a(int result) {

        Log.d(MainActivity.class.getName(), Integer.toString(result));

        if(result == -3) {
            activity.tracker.a(
                    new com.google.android.gms.a.j().a("RATE").b("RATE:LATER").a());
        }
        if(result == -2) {
            activity.tracker.a(
                    new com.google.android.gms.a.j().a("RATE").b("RATE:NO").a());
        }
        if(result == -1) {
            activity.tracker.a(
                    new com.google.android.gms.a.j().a("RATE").b("RATE:YES").a());
        }

    }
}
