/*
 * Runs a PressureTrendTask on each start command unless stormNotified is set, and returns
 * START_NOT_STICKY so the system does not recreate it after killing it. showStormNotification
 * posts a notification titled with the notif_storm string, with the given text as its body, that
 * opens MainActivity when tapped and then dismisses itself.
 */
package caldezo.barotool.barotool.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import caldezo.barotool.barotool.MainActivity;
import caldezo.barotool.barotool.R;

public class WService extends Service {
    Context context = this;
    double lastValue = 0;
    private double peakValue = 0;
    String period = "hour1";
    private int sampleCount = 1;
    double averageValue = 0;
    private double minValue = 0;
    private double maxValue = 0;
    boolean stormNotified = false;
    ArrayList<String> pressureHistory = new ArrayList<String>();
    ArrayList<String> stormHistory = new ArrayList<String>();
    private double threshold = 0;
    private float correction = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    int startId = 0;
    public void showStormNotification(String notifyLabel) {

        Intent mainActivity = new Intent(this, MainActivity.class);
        // Request code 0 with no flags; tapping the notification opens MainActivity.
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
        // The fixed id 1 makes each new storm notification replace the previous one instead of
        // stacking; WearListenerService posts with the same id.
        nm.notify(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once stormNotified is true, start commands run no trend task but still return
        // START_NOT_STICKY.
        if(!stormNotified) {
            new PressureTrendTask(this).execute();
        }
        return Service.START_NOT_STICKY;
    }
}
