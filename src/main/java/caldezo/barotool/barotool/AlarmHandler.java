/*
 * Runs on the looper it is given and, when a message's data carries "showalarm" under the key
 * "message", has the main activity show its sensor error.
 */
package caldezo.barotool.barotool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AlarmHandler extends Handler {
    final MainActivity activity;

    AlarmHandler(MainActivity mainActivity, Looper lopper) {
        super(lopper);
        activity  = mainActivity;
    }

    // shows the sensor error when a "showalarm" message arrives
    @Override
    public void handleMessage(Message message) {
        if (message.getData().getString("message").equals("showalarm")) {
            activity.showSensorError();
        }
    }
}
