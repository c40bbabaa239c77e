/*
 * Answers connectivity and hardware-feature questions from the system services: isNetworkAvailable
 * scans every reported network for a connected Wi-Fi or mobile link, and the three presence checks
 * ask the package manager whether the device declares GPS, Wi-Fi or GSM hardware.
 */
package fr.calnevia.campanile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context) {
		boolean wifiConnected = false;
		boolean mobileConnected = false;

		ConnectivityManager cnnxMgr = getConnectivityManagerInstance(context);

		NetworkInfo[] currentNetworkInfo = cnnxMgr.getAllNetworkInfo();
		// A null array leaves both flags false, so the method reports no network.
		if (currentNetworkInfo != null) {
			for (NetworkInfo networkInfo : currentNetworkInfo) {
				// Only Wi-Fi and mobile types are checked; any other connected type, such as
				// Ethernet, leaves the result false.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (networkInfo.isConnected()
							&& networkInfo.isAvailable()) {
						ALog.d(TAG, "WIFI: ON");
						wifiConnected = true;
					} else {
						ALog.d(TAG, "WIFI: OFF");
					}
				}
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (networkInfo.isConnected()
							&& networkInfo.isAvailable()) {
						ALog.d(TAG, "Mobile: ON");
						mobileConnected = true;
					} else {
						ALog.d(TAG, "Mobile: OFF");
					}
				}
			}
		}

		if (mobileConnected || wifiConnected) {
			return true;
		} else {
			return false;
		}
	}

	private static ConnectivityManager getConnectivityManagerInstance(
			Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isGPSPresented(Context context) {
		// Reports whether the hardware feature is declared, not whether it is currently enabled.
		boolean hasGPS = context
				.getPackageManager()
				.hasSystemFeature(
						PackageManager.FEATURE_LOCATION_GPS);

		return hasGPS;
	}

	public static boolean isWiFiPresented(Context context) {
		boolean hasWifi = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WIFI);

		return hasWifi;
	}
	
	public static boolean isGSMPresented(Context c){
	    return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
	}
}
