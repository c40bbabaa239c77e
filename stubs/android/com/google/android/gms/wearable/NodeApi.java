// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// The two nodes are paired: each one sees the other as its connected node, unless the host has
// unpaired them for the run of one Application (the phone out of the watch's reach).
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    private static volatile Context sUnpairedApplication;

    /** The host's part: no node is connected while this Application runs. */
    public static void unpair(Context application) {
        sUnpairedApplication = application;
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = client.getContext().getApplicationContext() == sUnpairedApplication
                ? Collections.<Node>emptyList() : Collections.singletonList(Wearable.peerOf(client));
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }
}
