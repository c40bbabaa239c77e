/*
 * Reacts to a locale-change broadcast by asking the current persisted resorts to refresh their
 * locale-dependent data for the new language.
 */
package fr.calnevia.campanile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocaleChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ALog.d(LocaleChangeReceiver.class, "Locale changed !");
		PersistedResorts.getCurrent(context).refreshPersistedResortsLocale(context);
	}
}
