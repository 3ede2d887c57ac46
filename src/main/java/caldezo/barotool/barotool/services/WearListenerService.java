/*
 * Receives messages from connected watches and routes each one by the string from
 * messageEvent.a(). A hello reply records the watch's payload under its node id and adds the id to
 * the "::"-separated wear_list preference. If the payload's third field is "true", it also
 * broadcasts a wear-detected action and turns on the wear source preference. A pressure reply
 * saves the first value as text and passes both numbers to a SampleSaveTask, and a notification
 * reply shows a storm notification. The two node overrides only log and defer to the superclass.
 */
package caldezo.barotool.barotool.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.s;

import caldezo.barotool.barotool.MainActivity;
import caldezo.barotool.barotool.R;

public class WearListenerService extends s {
    Context context = this;
    private int sequence = 1;
    private float lastWearValue = 0;
    boolean pressureRequested = false;
    boolean helloAcked = false;
    float xOffset;
    float yOffset;
    float zOffset;


    @Override
    public void a(k connectedNode) {
        super.a(connectedNode);
        String id = connectedNode.a();  //Device ID
        String name = connectedNode.b();  //Device Name
        Log.d("Barotool", "Connected peer name & ID: " + name + "|" + id);
    }

    @Override
    public void b(k disconnectedNode) {
        super.b(disconnectedNode);
        String id = disconnectedNode.a();  //Device ID
        String name = disconnectedNode.b();  //Device Name
        Log.d("Barotool", "Disconnected peer name & ID: " + name + "|" + id);
    }

    @Override
    public void a(final j messageEvent) {
        String messageString;
        SharedPreferences.Editor editor;
        // Paths are matched exactly and case-sensitively; any other path falls through to the
        // superclass.
        if (messageEvent.a().equals("/PT.HELLO.ACK")) {
            // Recieved a message from the watch with info about the connecting watch
            messageString = new String(messageEvent.b());
            String nodeId = messageEvent.c();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sp.edit();
            // The raw payload is stored under a preference key equal to the node id, so a repeat
            // hello overwrites it.
            editor.putString(nodeId, messageString);
            editor.commit();

            // Add watch to list of addressable watches
            String addressableWatches = sp.getString("wear_list", "NONE");
            Log.v("Barotool", "Recieve hello ack Message: {" + messageString + "} from: " + nodeId);
            // "NONE" is the default when no watch has been listed yet; a first id "abc" yields
            // "abc::".
            if (addressableWatches.equalsIgnoreCase("NONE")) {
                editor.putString("wear_list", nodeId + "::");
                editor.commit();
            } else {
                // split drops the trailing empty string, so "abc::def::" gives [abc, def]; ids
                // compare case-insensitively, and a known id leaves the list text as it was.
                String wearNodes[] = addressableWatches.split("::");
                boolean oldDevice = false;
                for (int i = 0; i < wearNodes.length; i++) {
                    if (wearNodes[i].equalsIgnoreCase(nodeId)) {
                        oldDevice = true;
                    }
                }
                if (!oldDevice) {
                    addressableWatches = addressableWatches + nodeId + "::";
                }
                editor.putString("wear_list", addressableWatches);
                editor.commit();
            }
            // Check if watch can sense pressure
            String detail[] = messageString.split(":");
            // The payload needs at least three ':'-separated fields, or indexing detail[2] throws;
            // "x:y:true" enables the wear source.
            if (detail[2].equalsIgnoreCase("true")) {
                // Watch can sense and broadcast received pressure data
                Intent wearDeviceDetected = new Intent("caldezo.barotool.barotool.action.ACTION_WEAR_DETECTED");
                sendBroadcast(wearDeviceDetected);
                // This handler only ever sets the preference to true; nothing here clears it.
                editor.putBoolean("pref_wear_source_enabled", true);
                editor.commit();
            }
        } else if (messageEvent.a().equals("/PT.ASK.PRESSURE.ACK")) {
            // Recieved a pressure value from the wear device
            // Call the pressure save task to save the value to the DB
            messageString = new String(messageEvent.b());
            String nodeId = messageEvent.c();
            // The payload is two '::'-separated numbers, passed to SampleSaveTask in that order. A
            // malformed number throws NumberFormatException.
            String data[] = messageString.split("::");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sp.edit();
            // Stored as the unparsed first field, before any number check.
            editor.putString("last_wear_value", data[0]);
            Log.d("Barotool", "Service wear enabled data vlaue = " + data[0]);
            editor.commit();
            // While pressureRequested is true the value is kept in preferences but not passed to
            // SampleSaveTask.
            if (!pressureRequested) {
                new SampleSaveTask(this).execute(Double.parseDouble(data[0]), Double.parseDouble(data[1]));
            }
        } else if (messageEvent.a().equals("/PT.ASK.PRESSURE.NOTIF.ACK")) {
            String messageNotif = new String(messageEvent.b());
            showStormNotification(messageNotif);
        } else {
            super.a(messageEvent);
        }
    }

    /**
     * Builds the same notification as WService and posts it with the same id 1, so either one
     * replaces the other.
     */
    public void showStormNotification(String notifyLabel) {
        Intent mainActivity = new Intent(this, MainActivity.class);
        PendingIntent template = PendingIntent.getActivity(this, 0, mainActivity, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.notif_storm))
                .setContentText(notifyLabel)
                .setSmallIcon(R.drawable.chance_of_storm_inverted)
                .setAutoCancel(true)
                .setTicker(getResources().getString(R.string.notif_storm))
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyLabel))
                .setContentIntent(template)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(1, notification);
    }
}
