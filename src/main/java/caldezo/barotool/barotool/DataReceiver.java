/*
 * Receives the app's broadcasts and, for the service data action, passes the value and time
 * strings to the graph fragment found under the activity's tag. The other three actions are
 * matched but change no state.
 */
package caldezo.barotool.barotool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import caldezo.barotool.barotool.analog.GraphFragment;

// handles data broadcasted by the background services

class DataReceiver  extends BroadcastReceiver {
    final MainActivity activity;

    DataReceiver(MainActivity activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared ignoring case, and the checks are separate ifs rather than
        // else-ifs, so every check runs for each intent.
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA")) {
            String pressureReading = intent.getExtras().getString("value");
            String timeStamp = intent.getExtras().getString("time");
            // The fragment may not be attached under that tag; a null lookup simply drops the
            // reading.
            GraphFragment fragment = (GraphFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.graphFragmentTag);
            if (fragment != null) {
                fragment.onNewReading(timeStamp, pressureReading);
            }
        }
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_SETTINGS_UNIT_CHANGE")) {
            // empty
        }
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_WSERVICE_SEND_DATA")) {
            String pressureReading = intent.getExtras().getString("value");
            // w_calc falls back to 0 when the extra is absent.
            int waitTime = intent.getIntExtra("w_calc", 0);

        }

        if(intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_WEAR_DETECTED")){
        	//empty
        }
    }
}
