package caldezo.barotool.barotool;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// checks for connected Wear devices and updates the MainActivity.wearDeviceId and MainActivity.wearPresent variables
// requires Google Play Services
class NodeCheckRunnable implements Runnable {
    final MainActivity activity;

    NodeCheckRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        com.google.android.gms.wearable.m nodes = com.google.android.gms.wearable.o.c.a(activity.apiClient).b();

        if (nodes.a().size() > 0) {
            // Set again below when any node has the watch source enabled.
            activity.wearPresent = false;
            for (com.google.android.gms.wearable.k node : nodes.a()) {

                String name = node.a();
                node.b();

                String prefName = name;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The preference keyed by the node name holds a colon-separated string. Without
                // it, a hello message with the current pressure is sent.
                String wearEnabled = prefs.getString(prefName, "NONE");
                if (wearEnabled.equalsIgnoreCase("NONE")) {
                    WearMessageSender sender = new WearMessageSender(activity, name, "/PT.HELLO", "MOBILE:PRESSURE:" + activity.pressureValue);
                    sender.start();
                } else {

                    // The third field decides the state. A stored string with fewer than three
                    // fields throws ArrayIndexOutOfBoundsException.
                    String wearEnableSate = wearEnabled.split(":")[2];
                    // With several enabled nodes, the last one processed becomes wearDeviceId.
                    if (wearEnableSate.equalsIgnoreCase("true")) {

                        activity.wearPresent = true;
                        activity.wearDeviceId = name;
                    }
                }

            }
        } else {

            // With no nodes, wearPresent is cleared but wearDeviceId keeps its last value.
            activity.wearPresent = false;
        }

        // update pressure source, set service state
        activity.updateSourceSettings();
    }
}
