/*
 * A service that, when started, launches a StormCheckTask given this service unless the running
 * flag is set. It can also post a low-priority storm notification that opens MainActivity when
 * tapped.
 */
package caldezo.barotool.barotool.wear.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.be;
import android.support.v4.app.bf;

import java.util.ArrayList;

import caldezo.barotool.barotool.R;
import caldezo.barotool.barotool.wear.MainActivity;

public class WService extends Service {

	int count = 0;
	double lastPressure = 0;
	double mean = 0;
	private double sum = 0;
	private double sumSq = 0;
	private double std_deviation = 0;
	Context context = this;
	private int sampleCount = 1;
	private float threshold = 0;
	boolean running = false;

	ArrayList samples = new ArrayList();
	ArrayList filteredSamples = new ArrayList();

	@Override
	public IBinder onBind(Intent intent) {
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

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A start launches a task only while running is false. START_NOT_STICKY means the system
		// will not restart the service after killing it unless new start requests are pending.
		if (!running) {
			new StormCheckTask(this).execute();
		}
		return START_NOT_STICKY;
	}

		
	public void showStormNotification(String message)
	{
		Intent notificationIntent = new Intent(this, MainActivity.class);

		// Request code 0 and no flags, so repeated calls get the same pending intent for
		// MainActivity rather than distinct ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		bf builder = new bf(this);

		Notification notification = builder.a(getResources().getString(R.string.notif_storm))//Setting the title
				.b(message)//Text of notification
				.a(R.drawable.chance_of_storm_inverted)//Small icon
				.a(true)
				.c(getResources().getString(R.string.notif_storm))//Text to be displayed in status bar after notification is shown
				.a(System.currentTimeMillis())//Time
				.a(new be().a(message))//Text to be displayed in 'big notification view'
				.a(contentIntent)
				.b(Notification.PRIORITY_LOW)
				.a();
	
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification from the shade once the user taps it.
		notification.flags |=  Notification.FLAG_AUTO_CANCEL;			
		// The fixed id 1 makes each new storm notification replace the previous one instead of
		// stacking.
		notificationManager.notify(1, notification);
	}
}
