/*
 * Answers messages from paired mobiles, choosing the action by message path and keeping all state
 * in default shared preferences. A hello stores the sender's payload under its node id, adds that
 * id once to the '::'-separated mobile_list entry, and replies with whether the watch has a
 * barometer. The ask and stop paths set wear_send_data_to_mobile to the sender id or reset it to
 * NONE, and the notification path shows the payload as a storm notification. Any other path goes
 * to the superclass. Replies go through sendMessage, which builds its own client on each call.
 */
package caldezo.barotool.barotool.wear.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.be;
import android.support.v4.app.bf;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.j;
import com.google.android.gms.common.api.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.r;

import java.util.List;

import caldezo.barotool.barotool.R;
import caldezo.barotool.barotool.wear.MainActivity;

public class WearListenerService extends r
implements j, k{

	

	
	
	@Override
	public void a(int arg0) {
		
	}

	@Override
	public void a(ConnectionResult arg0) {
		
	}

	@Override
	public void a(Bundle arg0) {
		
	}
	
	@Override
    public void a(com.google.android.gms.wearable.j peer) {
        super.a(peer);
        String id = peer.a();
        String name = peer.b();
	}
	
	@Override
    public void b(com.google.android.gms.wearable.j peer) {
        super.b(peer);
        String id = peer.a();
        String name = peer.b();
	}
	
	@Override
	public void a(com.google.android.gms.wearable.i messageEvent)
	{
		Log.v("Barotool", "Recieve Message");
		if(messageEvent.a().equals("/PT.HELLO"))
		{
			// Decodes the payload with the platform default charset.
			String s = new String(messageEvent.b());
			String nodeId = messageEvent.c();

			// The raw hello payload is saved under a key equal to the sender's node id, so a later
			// hello from the same node overwrites it.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(nodeId, s);
			editor.commit();
			
			//Send the data back to let the mobile device know whether sensors are present and ready
			PackageManager pm = this.getPackageManager();
			
			String response = "WEAR:PRESSURE:";
			
			boolean isPresent = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
			// Appending the boolean gives the reply text: WEAR:PRESSURE:true on a watch with a
			// barometer, WEAR:PRESSURE:false otherwise.
			response+= isPresent;
			
			// NONE marks that no mobile has been recorded yet.
			String existing_peers = sharedPref.getString("mobile_list", "NONE");
			
			if(existing_peers.equalsIgnoreCase("NONE"))
			{
				// Every id is stored with a trailing '::' so that later ids can be appended
				// directly.
				editor.putString("mobile_list", nodeId + "::");
				 editor.commit();
			}
			else
			{
	       	 	// split drops the trailing empty piece, so a1::b2:: yields [a1, b2].
	       	 	String[] mobile_list = existing_peers.split("::");
	       	 
	       	 boolean b = false;
	       	 for(int i = 0; i < mobile_list.length; i++)
	       	 {
	       		 // Ids compare ignoring case, so an id differing only in letter case counts as
	       		 // already listed.
	       		 if(mobile_list[i].equalsIgnoreCase(nodeId))
	       		 {
	       			 b = true;
	       		 }
	       	 }
	       	 
	       	 if(!b)
	       	 {
	       		 // For example, a1:: plus the new id b2 becomes a1::b2::.
	       		 existing_peers+= nodeId + "::";
	       		 editor.putString("mobile_list", existing_peers);
					editor.commit();
	       	 }
	       	
			}
			
			// The acknowledgement is sent whether or not the list changed.
			sendMessage(nodeId, "/PT.HELLO.ACK", response);
           
		}
		else if(messageEvent.a().equals("/PT.ASK.PRESSURE"))
		{
			String nodeId = messageEvent.c();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Only one target id is held, so a later request from another node replaces it.
			editor.putString("wear_send_data_to_mobile", nodeId);
			editor.commit();
		}
		else if(messageEvent.a().equals("/PT.ASK.PRESSURE.STOP"))
		{
			String nodeId = messageEvent.c();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Stopping clears the target no matter which node sends the stop.
			editor.putString("wear_send_data_to_mobile", "NONE");
			editor.commit();
		}
		else if(messageEvent.a().equals("/PT.PRESSURE.NOTIF"))
		{
			String message = new String(messageEvent.b());
			showStormNotification(message);
		}
		else
		{
			// Unrecognised paths go to the superclass handler.
			super.a(messageEvent);
		}
		
		
	}
	
	/**
	 * The loop below sends only to listed nodes whose id equals nodeId, ignoring case. If none
	 * match, nothing is sent or logged.
	 */
	private void sendMessage(String nodeId, String path, String message)
	 {
		 h mGoogleApiClient = new i(this).a(n.h).a((j) this)
		            .a((k) this)
		            .b();
		 	mGoogleApiClient.b();
		 
	        l result = (l) n.c.a(mGoogleApiClient).b();
	        List<com.google.android.gms.wearable.j> nodes = (List<com.google.android.gms.wearable.j>) result.b();
		 
	        for (com.google.android.gms.wearable.j node : nodes) {
	        	if(node.a().equalsIgnoreCase(nodeId))
	        	{
	        		
					// The message text goes out as bytes in the platform default charset.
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
	
	public void showStormNotification(String message)
	{
		Intent notificationIntent = new Intent(this, MainActivity.class);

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
		notification.flags |=  Notification.FLAG_AUTO_CANCEL;			
		// The fixed id 1, also used by WService, means any new storm notification replaces the one
		// showing.
		notificationManager.notify(1, notification);
	}
}
