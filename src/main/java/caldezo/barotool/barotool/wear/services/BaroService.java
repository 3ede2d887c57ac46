package caldezo.barotool.barotool.wear.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.j;
import com.google.android.gms.common.api.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;

import java.util.ArrayList;
import java.util.List;

public class BaroService extends Service implements SensorEventListener, j, k  {
	
/**
 * This class is responsible for taking barometric pressure samples from the device sensor
 * analyzing them taking an average of pressure
 */

	//Barometetric Pressure sensor variables
	SensorManager sensorManager = null;
	private Sensor pressureSensor = null;
	Context context = this;
	float lastValue;
	/**
	 * Starts at 1, so readings are stored only while the count runs from 1 to 8, giving at most
	 * eight samples before averaging.
	 */
	int sampleCount = 1;
	private float pendingPressure = 0;
	float userCorrection;
	float autoCorrection;
	boolean sending = false;
	boolean logAutoCorrection = false;
	
	//Sample array lists
	private ArrayList samples = new ArrayList();
	private ArrayList filteredSamples = new ArrayList();
	
	//Handler to manage timeout tasks
	private Handler handler = new Handler();
	
	//Time at which the timeout timer was started
	private long startTime= 0;
	private Runnable timeoutTask = new SensorTimeoutTask(this);
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service runs only through start commands.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//Get user permitted corrections from previous settings
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		userCorrection = sharedPref.getFloat("pref_user_correction", 0);
		autoCorrection = sharedPref.getFloat("pref_correct_auto", 0);
		logAutoCorrection = sharedPref.getBoolean("pref_log_autocor", false);
		lastValue = sharedPref.getFloat("pref_last_value",0);
		
		//Initialise barometric pressure sensor
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);		
		
		//Start the timeout timer
		if(startTime == 0)
		{
			startTime = System.currentTimeMillis();
			handler.removeCallbacks(timeoutTask);
	        handler.postDelayed(timeoutTask, 25000L);
		}
		// Not restarted by the system if killed; a new start command is needed.
		return START_NOT_STICKY;
	}
	
	/**
	 * This function is called by the sensorEventListener when a new pressure value is available
	 */
	@Override
    public void onSensorChanged(SensorEvent event) {
		long timestamp = event.timestamp;
		float sample = event.values[0];
		
		// The first 8 readings are collected, after that they are averaged
		if(sampleCount < 9)
		{
			// Readings of 300 or less still advance the count, so fewer than eight samples may be
			// averaged.
			if((sample > 300) && sending == false) //ignore implausibly low readings
			{
				samples.add(sample);							
			}
			sampleCount++;
		}
		else
		{
			// Every reading after the eighth reaches here. While sending is false, each event
			// computes a new average and starts a send task.
			if(!sending && samples.size() >0)
			{
				//Calculate the mean
				int s = samples.size();
				float sum = 0;
				for(int q = 0; q < s; q++)
				{
					sum += (float)samples.get(q);
				}
				
				float mean = sum / samples.size();
				
				//Calculate the standard deviation
				sum = 0;
				for(int q = 0; q < s; q++)
				{
					sum += (float)(mean-(float)samples.get(q)) * (float)(mean-(float)samples.get(q));
				}
				
				// Population deviation, dividing by n. With 1010, 1012 and 1014 the mean is 1012
				// and the deviation about 1.63, so only 1012 lies strictly inside the band and the
				// result is 1012.
				float std_deviation = (float)Math.sqrt(sum / samples.size());
				
				//Keep only the samples within 1 standard deviation of the mean
				for(int q = 0; q < s; q++)
				{
					if((float)samples.get(q) < (mean + std_deviation) && (float)samples.get(q) > (mean - std_deviation))
					{
						filteredSamples.add(samples.get(q));
					}
				}
				
				//Use filtered samples to calculate the average
				int q = filteredSamples.size();
				sum = 0;
				for(int i = 0; i < q; i++)
				{
					sum += (float)filteredSamples.get(i);
				}
				
				//With no spread nothing lies strictly inside the band, so use the mean
				if(q == 0)
					sum = mean;
				else
					sum = sum / q;
				
				if(sending == false)
					new PressureSendTask(this).execute(sum);
			}
			else
			{
				//Nothing to send, stop listening and shut the service down
				sensorManager.unregisterListener((SensorEventListener) context);
				stopSelf();
			}
		}
    }
	@Override
    public void onAccuracyChanged(Sensor s, int i) {}


	@Override
	public void a(ConnectionResult arg0) {
		
	}

	@Override
	public void a(Bundle arg0) {
		
	}

	@Override
	public void a(int arg0) {
		
	}

	/**
	 * This method is used to send messages using the wear API to any connected mobiles
	 * @param nodeId - id of the node (mobile device) to send to. 
	 * @param path - path to use to send the message
	 * @param message - message to send
	 */
	 final void sendMessage(String nodeId, String path, String message)
	 {
		 // A client is built, connected, used and disconnected within each call.
		 h mGoogleApiClient = new i(this).a(n.h).a((j) this)
		            .a((k) this)
		            .b();
		 	mGoogleApiClient.b();
		 
	        l result = (l) n.c.a(mGoogleApiClient).b();
	        List<com.google.android.gms.wearable.j> nodes = (List<com.google.android.gms.wearable.j>) result.b();
		 
	        for (com.google.android.gms.wearable.j node : nodes) {
	        	// Node ids are compared ignoring case; if no connected node matches, nothing is
	        	// sent.
	        	if(node.a().equalsIgnoreCase(nodeId))
	        	{
	        		
					com.google.android.gms.wearable.h res = (com.google.android.gms.wearable.h)
							n.b.a(mGoogleApiClient, node.a(), path, message.getBytes()).b();
					
					if(res.a().e())
					{
						Log.v("Barotool", "Message: {"+message+"} sent to: " + node.b());
					}
					else
					{
						Log.v("Barotool", "ERROR: failed to send Message");
					}
	        	}	
	        }
	        	
	        mGoogleApiClient.c();
	 }

	
}
