/*
 * Thread started by SettingsFragment with the stop path and an empty message. Unlike
 * WearMessageSender, it builds its own client from the fragment's activity. It calls b() on that
 * client before walking nodes.a(), handles each entry whose a() equals nodeName ignoring case with
 * the same send-and-log steps, and calls c() after the loop.
 */
package caldezo.barotool.barotool;

import android.util.Log;

class WearStopSender extends Thread {
    final SettingsFragment activity;
    String nodeName;
    String path;
    String message;

    WearStopSender(SettingsFragment activity, String nodeName, String path, String message)
    {
        this.activity = activity;
        this.nodeName = nodeName;
        this.path = path;
        this.message = message;
    }

    @Override
    public void run() {
        // The fragment's activity is read when run() executes, not when the thread is constructed.
        com.google.android.gms.common.api.h apiClient = new com.google.android.gms.common.api.i(this.activity.getActivity())
                .a(com.google.android.gms.wearable.o.h).b();
        apiClient.b();
        com.google.android.gms.wearable.m nodes = com.google.android.gms.wearable.o.c.a(apiClient).b();
        for (com.google.android.gms.wearable.k node : nodes.a())
        {
            if (node.a().equalsIgnoreCase(this.nodeName))
            {
                // With the empty message SettingsFragment passes, getBytes() yields a zero-length
                // array.
                com.google.android.gms.wearable.i result = com.google.android.gms.wearable.o.b.a(apiClient, node.a(), this.path, this.message.getBytes()).b();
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
        // Reached after the loop whether or not any entry matched.
        apiClient.c();
    }
}
