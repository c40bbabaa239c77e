// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// The Data Layer runs in this process between two nodes, the phone and the watch: a client
// built on a context of a com.tallevik. class belongs to the watch, any other to the phone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    static final Node PHONE = new Node("phone", "Phone");
    static final Node WATCH = new Node("watch", "Watch");

    static Node nodeOf(GoogleApiClient client) {
        return client.getContext().getClass().getName().startsWith("com.tallevik.") ? WATCH : PHONE;
    }

    static Node peerOf(GoogleApiClient client) {
        return nodeOf(client) == WATCH ? PHONE : WATCH;
    }
}
