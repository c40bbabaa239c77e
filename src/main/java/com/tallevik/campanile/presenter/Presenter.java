/*
 * Lifecycle callbacks a presenter receives from the view that owns it.
 */
package com.tallevik.campanile.presenter;

public interface Presenter {

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
