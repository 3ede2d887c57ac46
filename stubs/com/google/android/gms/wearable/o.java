// Stand-in for Play Services' Wearable (shrunk name o): the wearable API token, the node API and
// the message API, with a plain watch a run connects and disconnects itself.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class o {
    // the wearable API token, added to a client builder
    public static final Object h = "Wearable.API";
    public static final NodeApi c = new NodeApi();
    public static final MessageApi b = new MessageApi();

    // every message sent to a connected watch, in order
    public static final List<SentMessage> sentMessages = new CopyOnWriteArrayList<SentMessage>();

    private static final List<k> nodes = new CopyOnWriteArrayList<k>();

    // a watch comes in reach
    public static synchronized void connectNode(String id, String displayName) {
        disconnectNode(id);
        nodes.add(new k(id, displayName));
    }

    // a watch goes out of reach
    public static synchronized void disconnectNode(String id) {
        for (k node : nodes) {
            if (node.a().equals(id)) nodes.remove(node);
        }
    }

    public static class NodeApi {
        // the connected nodes, none on a client that is not connected
        public PendingResult<m> a(com.google.android.gms.common.api.h client) {
            List<k> connected = new ArrayList<k>();
            if (client.d()) connected.addAll(nodes);
            return new PendingResult<m>(new m(connected));
        }
    }

    public static class MessageApi {
        // send a message; it succeeds only for a connected node on a connected client
        public PendingResult<i> a(com.google.android.gms.common.api.h client, String nodeId, String path, byte[] data) {
            boolean reached = false;
            if (client.d()) {
                for (k node : nodes) {
                    if (node.a().equals(nodeId)) reached = true;
                }
            }
            if (!reached) {
                // 4000 is the wearable status "target node not connected"
                return new PendingResult<i>(new i(new Status(4000)));
            }
            sentMessages.add(new SentMessage(nodeId, path, data));
            return new PendingResult<i>(new i(new Status(0)));
        }
    }

    public static class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
