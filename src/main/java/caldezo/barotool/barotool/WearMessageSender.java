/*
 * Thread that, once started, walks nodes.a() obtained through activity.apiClient and handles each
 * entry whose a() equals nodeId ignoring case. For each match, it passes that id, path and the
 * message bytes to o.b.a, then logs under tag Barotool a failure line or the message with the
 * entry's b(). It makes no other calls on the activity's client.
 */
package caldezo.barotool.barotool;

import android.util.Log;

class WearMessageSender extends Thread {

    final MainActivity activity;
    String nodeId;
    String path;
    String message;

    WearMessageSender(MainActivity activity, String nodeId, String path, String message)
    {
        this.activity = activity;
        this.nodeId = nodeId;
        this.path = path;
        this.message = message;
    }

    @Override
    public void run() {
        com.google.android.gms.wearable.m nodes = com.google.android.gms.wearable.o.c.a(this.activity.apiClient).b();
        // Every matching entry is handled, with no early exit; when none match, nothing is logged.
        for (com.google.android.gms.wearable.k node : nodes.a())
        {
            if (node.a().equalsIgnoreCase(this.nodeId))
            {
                // String.getBytes() encodes with the platform default charset.
                com.google.android.gms.wearable.i result = com.google.android.gms.wearable.o.b.a(this.activity.apiClient, node.a(), this.path, this.message.getBytes()).b();
                if (!result.b().e())
                {
                    Log.v("Barotool", "ERROR: failed to send Message");
                }
                else
                {
                    Log.v("Barotool", "Message: {" + message + "} sent to: " + node.b());
                }
            }
        }
    }
}
