/*
 * Wearable messaging helpers around GoogleApiClient: build a client with the Wearable API and
 * start connecting it, then send a message on one path, with an optional Parcelable payload, to
 * every connected node. The send methods block on each result with await, so the synchronous ones
 * belong on a worker thread; the Async ones start a new thread per call. A listener hears when no
 * node is connected.
 */
package com.tallevik.campanile.common.utils;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class GoogleApiClientUtils {

    public interface WatchNotConnectedListener {
        void onWatchConnectionError();
    }

    /**
     * connect() only starts connecting, so the client is returned before it is connected; the
     * given callbacks report the outcome.
     */
    public static GoogleApiClient connectGoogleApiClient(Context context,
                                                  GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                  GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        GoogleApiClient apiClient = buildGoogleApiClient(context, connectionCallbacks, connectionFailedListener);
        apiClient.connect();
        return apiClient;
    }

    private static GoogleApiClient buildGoogleApiClient(Context context,
                                                  GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                  GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
    }

    /**
     * Asks for the connected nodes and waits for the answer; when the list is empty and a listener
     * was given, the listener is told, and the empty list is still returned, so the caller's loop
     * sends nothing.
     */
    private static List<Node> getConnectedNodes(GoogleApiClient apiClient, WatchNotConnectedListener listener) {
        // Get connected nodes (blocking call)
        List<Node> nodes = Wearable
                .NodeApi.getConnectedNodes(apiClient).await()
                .getNodes();
        if (listener != null && (nodes == null || nodes.isEmpty())) {
            listener.onWatchConnectionError();
        }
        return nodes;
    }

    public static void sendMessage(GoogleApiClient apiClient, String path, WatchNotConnectedListener listener) {
        sendMessageWithData(apiClient, path, null, listener);
    }

    public static void sendMessageAsync(GoogleApiClient apiClient, String path, final WatchNotConnectedListener listener) {
        sendMessageWithDataAsync(apiClient, path, null, listener);
    }

    /**
     * Sends to each node in turn, waiting for each result before the next; a null payload goes out
     * as a message with no data, otherwise the Parcelable is marshalled to bytes. A failed send is
     * only logged, not reported to the listener.
     */
    public static void sendMessageWithData(GoogleApiClient apiClient, String path, Parcelable data, WatchNotConnectedListener listener) {
        List<Node> nodes = getConnectedNodes(apiClient, listener);
        for (Node node : nodes) {
            MessageApi.SendMessageResult messageResult = Wearable
                    .MessageApi
                    .sendMessage(apiClient, node.getId(), path, data != null ? ParcelableUtils.marshall(data) : null)
                    .await();

            if (messageResult.getStatus().isSuccess()) {
                Log.v("GoogleApiClientUtils", "Message: {" + path + "} sent to: " + node.getDisplayName());
            } else {
                // Log an error
                Log.v("GoogleApiClientUtils", "ERROR: failed to send Message to: " + node.getDisplayName());
            }
        }
    }

    /**
     * Returns immediately; the listener, if called, runs on the new thread, not on the caller's.
     */
    public static void sendMessageWithDataAsync(final GoogleApiClient apiClient, final String path, final Parcelable data, final WatchNotConnectedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClientUtils.sendMessageWithData(apiClient, path, data, listener);
            }
        }).start();
    }
}
