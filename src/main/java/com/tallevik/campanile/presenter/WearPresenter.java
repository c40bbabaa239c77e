/*
 * Binds a presenter to WearableMessagesService while it is resumed and not destroyed, and hands
 * the connected service to the subclass. onResume requests the binding with the context the
 * subclass supplies. onServiceConnected unwraps the local binder and calls
 * onServiceReadyToCommunicate. onDestroy unbinds.
 */
package com.tallevik.campanile.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tallevik.campanile.service.WearableMessagesService;

public abstract class WearPresenter implements Presenter, ServiceConnection {

    private static final String TAG = WearPresenter.class.getSimpleName();
    protected WearableMessagesService mWearableMessagesService;
    private boolean mBound = false;
    /**
     * Guards against binding twice when onResume runs repeatedly; true from the bind request until
     * onDestroy, even before the connection arrives.
     */
    private boolean mTryToBind = false;


    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
        if (!mTryToBind) {
            mTryToBind = true;
            //Bind Service
            Intent serviceIntent = new Intent(getContext(), WearableMessagesService.class);
            getContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Any binding requested in onResume is released. mTryToBind is reset with it, so a later onResume
        // binds again.
        if (mTryToBind) {
            getContext().unbindService(this);
            mWearableMessagesService = null;
            mBound = false;
            mTryToBind = false;
        }
    }

    /**
     * Service methods
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is the LocalBinder of WearableMessagesService, which hands
        // out the service object directly.
        WearableMessagesService.LocalBinder binder = (WearableMessagesService.LocalBinder) service;
        mWearableMessagesService = binder.getService();
        mBound = true;
        onServiceReadyToCommunicate(mWearableMessagesService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mWearableMessagesService = null;
        mBound = false;
    }


    protected abstract void onServiceReadyToCommunicate(WearableMessagesService service);

    /**
     * Must return a non-null context by the time onResume and onDestroy run, as both bind or
     * unbind through it.
     */
    protected abstract Context getContext();

}
