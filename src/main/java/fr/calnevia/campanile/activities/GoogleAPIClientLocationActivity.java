/*
 * Base activity that finds the device position through the fused location provider of Google Play
 * services. Subclasses call findLocation or updateLocation. These check Play services and
 * connectivity, then either connect the client, whose onConnected callback runs getLocation, or
 * call getLocation at once if the client is already connected or connecting. getLocation may copy
 * a recent last known fix into the shared SearchCriteria, then starts updates to the current
 * receiver. When that receiver is this activity, onLocationChanged stores the first update and
 * stops updates, and onPause disconnects the client.
 */
package fr.calnevia.campanile.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.listeners.SecondLocationClientListener;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract, so a subclass supplies the screen; buildGoogleApiClient registers this activity as
 * both the connection callback and the failure listener of the client.
 */
public abstract class GoogleAPIClientLocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final String GOOGLE_API_CLIENT_TAG  = "GoogleApiClient";

	private LocationRequest mLocationRequest;
	/**
	 * True while updates are registered; startLocationUpdates reads it to avoid registering twice,
	 * and stopLocationUpdates and onPause reset it.
	 */
	public boolean requestLocation = false;
	private LocationManager locationManager ;
	public GoogleApiClient mGoogleApiClient;

	private SearchCriteria searchCriteria;
	private ConnectivityManager connectivityManager;

	private GeoLocation myLocation;
	private Location serviceLocation;
	private boolean turnOffLog = false;

	/**
	 * Listener that getLocation hands to startLocationUpdates; it defaults to this activity and is
	 * replaced on each findLocation or updateLocation call.
	 */
	private LocationListener locationReceiver = this;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both services must be set before checkLocationService runs, since it uses them without
		// null checks.
		connectivityManager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The client is only built here and is connected later by findLocation or updateLocation;
		// onPause needs the client and checkLocationService needs the request to be non-null.
		buildGoogleApiClient();
		createLocationRequest();

		// searchCriteria is shared state that getLocation and onLocationChanged write the found
		// position into.
		searchCriteria = SearchCriteria.getCurrent(this);
	}


	@Override
	public void onLocationChanged(Location location) {
		serviceLocation = location;
		if(serviceLocation != null){
			myLocation = new GeoLocation(serviceLocation);
			searchCriteria.myLocation = myLocation;
			searchCriteria.setLocationPosition(searchCriteria.myLocation, this);
			showMessage("Locations Found!", "Update Stop!");
			showMessage("Update Time", convertTime(location.getTime()));
			showMessage("Update Longitude",String.valueOf(location.getLongitude()));
			showMessage("Update Latitude", String.valueOf(location.getLatitude()));
			showMessage("Update Provider", location.getProvider());
		} else  showMessage("Update Location","Null!");

		showMessage("Locations Listener!", "Update Stop!");
		// Stopping after the first callback, whether or not the location is null, makes each
		// series of updates deliver a single fix; it also clears requestLocation when the client
		// is connected.
		stopLocationUpdates(this);
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		showMessage("Connection Failed",String.valueOf(result.getErrorCode())); 
	}


	@Override
	public void onConnected(Bundle dataBundle) {
		getLocation();
	}


	@Override
	public void onConnectionSuspended(int cause) {
		showMessage("Connection Suspended",String.valueOf(cause)); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disconnects only a connected client, and clears requestLocation first so a later
		// getLocation can register updates again.
		if (mGoogleApiClient.isConnected()) {
			requestLocation = false;
			showMessage(GOOGLE_API_CLIENT_TAG, "Start Disconnecting...");
			mGoogleApiClient.disconnect();
			showMessage(GOOGLE_API_CLIENT_TAG, "Disconnected!");
		}
	}

	/**
	 * Formats epoch milliseconds in the default time zone, so 0 becomes 1970 01 01 00:00:00 under
	 * UTC.
	 */
	public String convertTime(long timestampe) {
		Date date = new Date(timestampe);
		DateFormat formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
		return formatter.format(date);
	}

	/**
	 * Asks for an update every 10 000 ms and accepts them as often as every 5 000 ms;
	 * checkLocationService may later lower the priority to balanced power on Wi-Fi.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(1000L * 10);
		mLocationRequest.setFastestInterval(1000 * 5);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}


	/**
	 * Only the LocationServices API is added, and connect is not called here.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/**
	 * The requestLocation flag is not kept per listener, so a call with a different listener while
	 * updates are running is refused as well.
	 */
	public void startLocationUpdates(LocationListener locationListener) {

		
		if(!requestLocation){
			showMessage(GOOGLE_API_CLIENT_TAG, "Start Update...");
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
			requestLocation = true;
		}else {
			showMessage(GOOGLE_API_CLIENT_TAG, "Already Started Update!");
		}
		
	}

	/**
	 * When the client is not connected nothing is removed and requestLocation keeps its value.
	 */
	public void stopLocationUpdates(LocationListener locationListener) {
		if(mGoogleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
			requestLocation = false;
		}
	}

	public void showMessage(String header, String body){
		if(!turnOffLog){
			ALog.i(header,body);
		}
	}

	/**
	 * Chooses the request priority from the active network: on mobile data both the GPS and
	 * network providers must be on and the priority becomes high accuracy; on Wi-Fi only the
	 * network provider is needed and it becomes balanced power; any other network type, or no
	 * network, returns false. fromHome only controls whether the toast is shown.
	 */
	public boolean checkLocationService(boolean fromHome) {
		// Connectivity is read again before each check.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			int connectionKind = activeNetwork.getType();
			if (connectionKind == ConnectivityManager.TYPE_MOBILE) {
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
						locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					showMessage("Priority","High Accuracy");
					mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					return true;
				}
				else {
					if (fromHome) Toast.makeText(this, R.string.activate_geoloc, Toast.LENGTH_SHORT).show();
					showMessage("Location Service","Turn on Net. Or GPS!");
					return false;
				}
			} else if (connectionKind == ConnectivityManager.TYPE_WIFI) {
				if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					if (fromHome) Toast.makeText(this, R.string.activate_geoloc, Toast.LENGTH_SHORT).show();
					showMessage("Location Service","Turn on Network Services!");
					return false;
				}else {
					showMessage("Priority","Balanced Accuracy");
					mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
					return true;
				}
			} else return false;
		} else { showMessage("Connectivity Manager","No Connection!"); return false; }

	}

	public void findLocation(SearchCriteria criteria, SecondLocationClientListener secondLocationClientListener){
		setLocationReceiver(this);

		// Without Play services the fallback listener's secondClient takes over; when
		// checkLocationService fails, nothing further happens and no callback is made.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ){
			if(checkLocationService(true)){
				// Marks the criteria as a near-me search before any fix is known.
				criteria.searchKind = SearchCriteria.SearchKindNearMe;
				showMessage(GOOGLE_API_CLIENT_TAG, "Start Connecting...");
				if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()){
					mGoogleApiClient.connect();
				}else {
					showMessage(GOOGLE_API_CLIENT_TAG, "Already Connected!");
					getLocation();
				}
			}
		}else {
			showMessage("Missing","Google Play Service");
			showMessage("Play Service Code",String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)));
			secondLocationClientListener.secondClient();
		}

	}

	/**
	 * Same flow as findLocation, but updates go to the given listener, so unless that listener is
	 * this activity, onLocationChanged here does not handle them or stop them.
	 */
	public void updateLocation(SearchCriteria criteria, LocationListener locationListener, SecondLocationClientListener secondLocationClientListener){
		setLocationReceiver(locationListener);
		
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ){
			if(checkLocationService(true)){
				criteria.searchKind = SearchCriteria.SearchKindNearMe;
				showMessage(GOOGLE_API_CLIENT_TAG, "Start Connecting...");

				if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()){
					mGoogleApiClient.connect();
				}else {
					showMessage(GOOGLE_API_CLIENT_TAG, "Already Connected!");
					getLocation();
				}

			}
		}else {
			showMessage("Missing","Google Play Service");
			showMessage("Play Service Code",String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)));
			secondLocationClientListener.secondClient();
		}


	}

	public LocationListener getLocationReceiver() {
		return locationReceiver;
	}

	public void setLocationReceiver(LocationListener locationReceiver) {
		this.locationReceiver = locationReceiver;
	}

	public void getLocation() {
		
		showMessage(GOOGLE_API_CLIENT_TAG, "Connected!");
		
		showMessage(GOOGLE_API_CLIENT_TAG, "Last Known Location");
		// getLastLocation returns null when no fix is cached; the logging below fetches it again
		// on each line.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		if (location != null){
			showMessage("Last Time",convertTime(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getTime()));
			showMessage("Last Longitude",String.valueOf(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getLongitude()));
			showMessage("Last Latitude",String.valueOf(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getLatitude()));
			showMessage("Last Provider",LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient).getProvider());

			// The last known position is reused only if it is less than 30 minutes old
			Calendar limitTimeToKeepLastLocation = Calendar.getInstance();
			limitTimeToKeepLastLocation.add(Calendar.MINUTE, -30);

			myLocation = new GeoLocation(location);
			if (location.getTime() > limitTimeToKeepLastLocation.getTimeInMillis()) {
				ALog.i(getClass(), "REUSING IT");
				searchCriteria.myLocation = myLocation;
			} else {
				ALog.i(getClass(), "LAST POSITION TOO OLD");
			}
		} else showMessage(GOOGLE_API_CLIENT_TAG, "Last Location NULL");

		showMessage(GOOGLE_API_CLIENT_TAG, "Start Update Location!");
		showMessage("Start Update Time!", convertTime(System.currentTimeMillis()));
		// Updates start even when a recent fix was reused, so the position is refreshed either
		// way.
		startLocationUpdates(getLocationReceiver());
	}

	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Replaces the client used by every later connect, update and disconnect call in this class.
	 */
	public void setmGoogleApiClient(GoogleApiClient mGoogleApiClient) {
		this.mGoogleApiClient = mGoogleApiClient;
	}

}
