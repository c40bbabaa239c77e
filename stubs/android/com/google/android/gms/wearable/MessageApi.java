// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// A message goes only to the other node. To the watch: the listeners added through watch clients
// still connected, on the main looper. To the phone: the manifest's WearableListenerService
// subclasses, created once (per Application) and called on one background thread, plus any
// listener added through a phone client.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult extends Result {
    }

    private static final Executor sServiceThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "WearableListenerService");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<MessageListener, GoogleApiClient> mListeners = new LinkedHashMap<>();
    private Context mApplication;
    private List<WearableListenerService> mServices;

    public synchronized void addListener(GoogleApiClient client, MessageListener listener) {
        useApplicationOf(client);
        mListeners.put(listener, client);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Node target = Wearable.peerOf(client);
        boolean sent = target.getId().equals(nodeId);
        if (sent) {
            deliver(client, target, new MessageEvent(path, data, Wearable.nodeOf(client).getId()));
        }
        // 4000: target node not connected.
        final Status status = new Status(sent ? 0 : 4000);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private synchronized void deliver(GoogleApiClient sender, Node target, final MessageEvent event) {
        useApplicationOf(sender);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Iterator<Map.Entry<MessageListener, GoogleApiClient>> it = mListeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<MessageListener, GoogleApiClient> entry = it.next();
            final MessageListener listener = entry.getKey();
            final GoogleApiClient client = entry.getValue();
            if (!client.isConnected()) {
                it.remove();
            } else if (Wearable.nodeOf(client) == target) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.isConnected()) {
                            listener.onMessageReceived(event);
                        }
                    }
                });
            }
        }
        if (target == Wearable.PHONE) {
            if (mServices == null) {
                mServices = createServices(mApplication);
            }
            final List<WearableListenerService> services = mServices;
            sServiceThread.execute(new Runnable() {
                @Override
                public void run() {
                    for (WearableListenerService service : services) {
                        service.onMessageReceived(event);
                    }
                }
            });
        }
    }

    // A new Application (a new run of the app) starts with no listeners and no services.
    private void useApplicationOf(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (application != mApplication) {
            mApplication = application;
            mListeners.clear();
            mServices = null;
        }
    }

    // The manifest's services that extend WearableListenerService, created on the Application.
    private static List<WearableListenerService> createServices(Context application) {
        List<WearableListenerService> services = new ArrayList<>();
        try {
            ServiceInfo[] infos = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services;
            for (int i = 0; infos != null && i < infos.length; i++) {
                Class<?> serviceClass = Class.forName(infos[i].name, false, application.getClassLoader());
                if (WearableListenerService.class.isAssignableFrom(serviceClass)) {
                    WearableListenerService service = (WearableListenerService) serviceClass.newInstance();
                    service.create(application);
                    services.add(service);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the phone's WearableListenerService", e);
        }
        return services;
    }
}
