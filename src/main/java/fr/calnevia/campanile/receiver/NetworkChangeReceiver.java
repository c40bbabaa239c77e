/*
 * Mirrors connectivity into the application singleton: each broadcast re-checks whether a network
 * is available and stores that true or false flag, overwriting any earlier value.
 */
package fr.calnevia.campanile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            CampanileApplication.getInstance().setNetworkAvailable(true);
        } else {
            CampanileApplication.getInstance().setNetworkAvailable(false);
        }
    }
}
