package fr.calnevia.campanile.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;

import fr.calnevia.campanile.receiver.NetworkChangeReceiver;

/**
 * Activity to be subclassed by any activity in the project. This class manages
 * network state changes.
 * 
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * A fresh receiver is registered on every start and unregistered on every stop, so it only
	 * listens while the activity is visible.
	 */
	private NetworkChangeReceiver mNetworkChangeReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkChangeReceiver, filter);
	}

	@Override
	protected void onStop() {
		// The null check covers onStop without an earlier onStart.
		if (mNetworkChangeReceiver != null) {
			unregisterReceiver(mNetworkChangeReceiver);
		}
		super.onStop();
	}

}
