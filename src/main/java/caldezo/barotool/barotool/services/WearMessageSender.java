/*
 * Sends one text message from its own thread. run builds a client from the service's context, then
 * for each element of nodes.a() passes that element's a() value, path and the message bytes to
 * o.b.a, logging success or failure under the Barotool tag. After the loop it calls c() on the
 * client. The label field is stored but not read.
 */
package caldezo.barotool.barotool.services;

import android.util.Log;

import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.o;

class WearMessageSender extends Thread {

    final WService service;
    String message;
    String label;
    String path;

    WearMessageSender(WService baroService, String labelNote, String pathNote, String messageNote) {
        service = baroService;
        label = labelNote;
        path = pathNote;
        message = messageNote;
    }

    @Override
    public void run() {
        //This is a helper function that will connect to google play services and then send a message. Call this in a seperate thread.
        h mGoogleApiClient = new i(service.context)
                .a(o.h)
                .b();
        mGoogleApiClient.b();
        m nodes = o.c.a(mGoogleApiClient).b();
        // An empty list sends nothing, and the client still gets its final c() call.
        for (k node : nodes.a()) {
            // getBytes encodes the message with the platform default charset.
            com.google.android.gms.wearable.i result = o.b.a(mGoogleApiClient, node.a(), path, message.getBytes()).b();
            if (result.b().e()) {
                Log.v("Barotool", "Message: {" + message + "} sent to: " + node.b());
            } else {
                Log.v("Barotool", "ERROR: failed to send Message");
            }
        }
        mGoogleApiClient.c();
    }
}
