/*
 * Sets up process-wide services at start and holds state shared for the whole run: a network flag
 * read in onCreate and writable through setNetworkAvailable, the CMS config and banners (null
 * until set), and an analytics Tracker made on first use. Account data lives in
 * LouvreSharedPreferences rather than in fields. singIn writes every ACCOUNT_* key and the logged
 * flag, and signOut clears the same keys after PersistedResorts has used the stored email.
 * getInstance returns null until onCreate has run.
 */
package fr.calnevia.campanile;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.cms.data.BannersDto;
import fr.calnevia.campanile.cms.data.ConfigFileDto;
import fr.calnevia.campanile.receiver.NetworkChangeReceiver;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.NetworkUtil;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;

/**
 * The process's Application: start-up work, the network flag, the CMS config and banners of this
 * run, and the signed-in account (kept in LouvreSharedPreferences under the Parameters.ACCOUNT_*
 * keys, where the screens and webservices read it).
 */
public class CampanileApplication extends Application {
	/**
	 * Set in onCreate and null before that, so anything reading it earlier gets null.
	 */
	private static CampanileApplication instance;

	private boolean networkAvailable;
	private ConfigFileDto configFileDto;
	private BannersDto bannersDto;
	private Tracker tracker;

	public static CampanileApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other start-up steps, so getInstance already works while they run.
		instance = this;
		AnalyticsManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		PersistedResorts.initPersistedResortsLocale(this);
		// Seeds the flag with the state at launch; the receiver registered next handles later
		// connectivity changes.
		networkAvailable = NetworkUtil.isNetworkAvailable(this);
		// The receiver keeps the flag up to date (a manifest receiver no longer gets this broadcast).
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Synchronized so two threads asking at once cannot each create a Tracker. The first call
	 * builds one named after the package, and later calls reuse it.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
		}
		return tracker;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	public ConfigFileDto getConfigFileDto() {
		return configFileDto;
	}

	public void setConfigFileDto(ConfigFileDto configFileDto) {
		this.configFileDto = configFileDto;
	}

	public BannersDto getBannersDto() {
		return bannersDto;
	}

	public void setBannersDto(BannersDto bannersDto) {
		this.bannersDto = bannersDto;
	}

	public boolean isSignedIn() {
		// False when the flag was never written, as on a fresh install or after signOut has
		// removed it.
		return LouvreSharedPreferences.getBooleanPreference(this, Parameters.ACCOUNT_IS_LOGGED, false);
	}

	public void singIn(String email, String password, String firstName, String lastName, String telephone, long nameId) {
		// One editor with a synchronous commit, so isSignedIn already returns true when this
		// method returns.
		LouvreSharedPreferences.getSharedPreferences(this).edit()
				.putString(Parameters.ACCOUNT_EMAIL, email)
				.putString(Parameters.ACCOUNT_PASSWORD, password)
				.putString(Parameters.ACCOUNT_FIRST_NAME, firstName)
				.putString(Parameters.ACCOUNT_LAST_NAME, lastName)
				.putString(Parameters.ACCOUNT_TELEPHONE, telephone)
				.putLong(Parameters.ACCOUNT_USER_ID, nameId)
				.putBoolean(Parameters.ACCOUNT_IS_LOGGED, true)
				.commit();
	}

	/**
	 * The email must be read before the keys are removed, since the PersistedResorts call needs
	 * it. The seven keys removed below are exactly the ones singIn writes.
	 */
	public void signOut() {
		// The account's bookings and their reminders leave the phone with it.
		PersistedResorts.getCurrent(this).signOut(LouvreSharedPreferences.getStringPreference(this, Parameters.ACCOUNT_EMAIL, null), this);
		SharedPreferences.Editor e = LouvreSharedPreferences.getSharedPreferences(this).edit();
		for (String key : new String[] { Parameters.ACCOUNT_EMAIL, Parameters.ACCOUNT_PASSWORD, Parameters.ACCOUNT_FIRST_NAME,
				Parameters.ACCOUNT_LAST_NAME, Parameters.ACCOUNT_TELEPHONE, Parameters.ACCOUNT_USER_ID, Parameters.ACCOUNT_IS_LOGGED }) {
			e.remove(key);
		}
		// A synchronous commit, so isSignedIn is false as soon as this returns.
		e.commit();
	}
}
