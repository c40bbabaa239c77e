/*
 * Holds the app-wide hotel search state (destination text, country, position, search kind, stay
 * dates and occupancy, viewed resort, reservation data and bookmarks) as one lazily created
 * instance from getCurrent. The constructor restores this state from the private preferences file,
 * and save writes it back, storing bookmarks and reservation data as serialized objects passed
 * through Utilities encoding. isGpsEnabled reuses a recent last-known fix and registers timed
 * listeners that remove themselves. Their fixes update myLocation and go to the single weakly held
 * location receiver. Bookmark changes are announced to weakly held static listeners, which are
 * pruned once cleared.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.NetworkUtil;
import fr.calnevia.campanile.webservices.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class SearchCriteria {
    /**
     * Search kind values are stored under "SearchKind" and choose the text in getCompleteLocation
     * and the duplicate rule in addBookmark.
     */
    public static final int SearchKindLocation = 0;
    public static final int SearchKindNearMe = 1;
    public static final int SearchKindFavoriteHotel = 2;
    public static final int SearchKindOnAMap = 3;
    public static final int SearchKindNone = -1;

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000); each listener registered by
     * isGpsEnabled gives up after this long without a fix.
     */
    public static final Integer LOCATION_TIMEOUT_VALUE = 5 * 60 * 1000;
    /**
     * addBookmark drops the oldest entry once the list grows past this many.
     */
    public static final Integer LIMIT_BOOKMARKS_VALUE = 10;

    private final String TAG = this.getClass().getName();

    /**
     * Context from the first construction; getCountry and the NetworkUtil checks in isGpsEnabled
     * read through it, whatever context later callers pass.
     */
    private final Context mContext;

    public static final String PREFS_NAME = "Campanile_v2";
    /**
     * Latest device position, set from a last-known fix in isGpsEnabled or by a listener callback;
     * a null fix in a callback clears it.
     */
    public GeoLocation myLocation;
    /**
     * Set by isLocationServiceEnabled and isGpsEnabled; stopLocationUpdate needs one of them to
     * have run first.
     */
    private LocationManager locationManager;
    boolean _gpsProviderInitialized;
    boolean _gpsProviderAllowed;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    private String promoCode;

    public interface ILocationChangeReceived {
        void locationChanged(GeoLocation newPos);
    }

    /**
     * Held weakly so the shared criteria does not keep the receiver alive; only one receiver is
     * kept at a time.
     */
    WeakReference<ILocationChangeReceived> _locationReceiver;

    public ILocationChangeReceived getLocationReceiver() {
        synchronized (this) {
            return this._locationReceiver != null ? this._locationReceiver.get() : null;
        }
    }


    /**
     * Setting a non-null receiver also starts a new lookup through isGpsEnabled, so each such call
     * registers fresh listeners; passing null only drops the receiver.
     */
    public void setLocationReceiver(ILocationChangeReceived receiver, Context context) {
        synchronized (this) {
            if (receiver != null) {
                this._locationReceiver = new WeakReference<ILocationChangeReceived>(receiver);
                this.isGpsEnabled(context);
            } else
                this._locationReceiver = null;
        }
    }


    private boolean isSearchHomeFragmentStarted = false;

    public boolean isSearchHomeFragmentStarted() {
        return isSearchHomeFragmentStarted;
    }

    public void setSearchHomeFragmentStarted(boolean searchHomeFragmentStarted) {
        isSearchHomeFragmentStarted = searchHomeFragmentStarted;
    }


    /**
     * Told when a listener's timer fires; both listeners built in isGpsEnabled pass null, so
     * nobody is told there.
     */
    public interface TimeoutListener {
        public void onTimeouted(LocationListener locaLis);
    }

    /**
     * Checks only whether the GPS or network provider is switched on; unlike isGpsEnabled it
     * starts no lookup and touches no location state.
     */
    public boolean isLocationServiceEnabled(Context context) {
        this.locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );

        if( locationManager != null && ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ) {
            ALog.i( this.getClass(), "LOCATION MANAGER ON, PROVIDERS ENABLED" );
            return true;
        }
        ALog.i( this.getClass(), "LOCATION MANAGER ON, PROVIDERS DISABLED" );
        return false;
    }

    /**
     * Returns whether a lookup was started, and stores the same answer in _gpsProviderAllowed.
     */
    public Boolean isGpsEnabled(Context context ) {
        ALog.i( "isGpsEnabled" );

        this.locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );

        // When NetworkUtil reports either check failing for mContext, it returns false before any
        // last-known read or listener registration.
        if( !NetworkUtil.isGPSPresented( mContext) || !NetworkUtil.isWiFiPresented( mContext) ) {
            this._gpsProviderAllowed = false;
            return this._gpsProviderAllowed;

        }
        if( locationManager != null && ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ) {

            ALog.i( this.getClass(), "LOCATION MANAGER ON, PROVIDERS ENABLED" );
            // Locking the criteria keeps the last-known read, the myLocation write and the
            // receiver callback exclusive with listener callbacks, which lock the same object.
            synchronized (SearchCriteria.this) {
                // On commence par essayer le gps
                android.location.Location l = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
                if( l == null ) {
                    ALog.i( this.getClass(), "NO KNOWN GPS POSITION" );
                    // The GPS fix is preferred; the network fix is only read when GPS has none.
                    l = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
                }
                if( l != null ) {
                    ALog.i( this.getClass(), "GOT LAST POSITION" );
                    // Pas plus vieux que 30 minutes...
                    Calendar oldestOne = Calendar.getInstance();
                    oldestOne.add( Calendar.MINUTE, -30 );
                    // myLocation takes the fix even when it is stale; only the receiver call
                    // depends on age. A fix 45 minutes old is stored but not sent, one 10 minutes
                    // old is sent.
                    myLocation = new GeoLocation( l );
                    if( l.getTime() > oldestOne.getTimeInMillis() ) {
                        ALog.i( this.getClass(), "REUSING IT" );
                        ILocationChangeReceived receiver = getLocationReceiver();
                        if( receiver != null )
                            receiver.locationChanged( myLocation );
                    } else {
                        ALog.i( this.getClass(), "LAST POSITION TOO OLD" );
                    }
                }
                // Maintenant on active la recherche de localisation
                ALog.i( this.getClass(), "REGISTERING LOCATION UPDATE" );
                // Zero minimum time and distance deliver the first update as soon as possible;
                // each listener unregisters after its first fix or after LOCATION_TIMEOUT_VALUE.
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, new TimeoutableLocationListener( locationManager, LOCATION_TIMEOUT_VALUE, null , this));
                locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, new TimeoutableLocationListener( locationManager, LOCATION_TIMEOUT_VALUE, null , this ));
            }
            this._gpsProviderAllowed = true;
        } else
            this._gpsProviderAllowed = false;

        return this._gpsProviderAllowed;
    }

    /**
     * Listens on one provider until the first fix or the timeout, whichever comes first, then
     * unregisters itself and cancels its timer.
     */
    public class TimeoutableLocationListener implements LocationListener {
        private LocationManager locaMan = null;
        private Timer timerTimeout = new Timer();
        private final SearchCriteria sc;

        public TimeoutableLocationListener(LocationManager locaMan,
                                           long timeoutMill,
                                           final TimeoutListener timeoutListener, final SearchCriteria sc) {
            //Keep the location manager and the criteria
            this.locaMan = locaMan;
            this.sc = sc;

            //Launch the provider with timer
            ALog.i( this.getClass(), "INITIALIZING LOCATION TIMER AND LISTENER" );
            // Timer runs the task on its own background thread after timeoutMill milliseconds; the
            // optional timeout listener is told before updates stop.
            timerTimeout.schedule(new TimerTask() {
                @Override
                public void run() {
                    //...Timer time is up, provider is no longer needed...
                    ALog.i( this.getClass(), "ACTIVATING TIMER TASK" );
                    if (timeoutListener != null)
                        timeoutListener.onTimeouted(TimeoutableLocationListener.this);
                    stopLocationUpdateAndTimer();
                }
            }, timeoutMill);

        }

        public void onLocationChanged(android.location.Location loc) {
            //Location update received results...
            ALog.i( this.getClass(), "LOCATION OBTAINED!" );
            // Locking sc makes this write and callback exclusive with the block in isGpsEnabled;
            // the receiver is read from the enclosing criteria, which is sc in both shown
            // constructions.
            synchronized (this.sc) {
                if( loc != null ) {
                    this.sc.myLocation = new GeoLocation( loc );
                } else
                    this.sc.myLocation = null;

                ILocationChangeReceived recev = getLocationReceiver();
                if( recev != null )
                    recev.locationChanged( this.sc.myLocation );
            }

            // Stopping after the first fix means each listener delivers at most one position.
            stopLocationUpdateAndTimer();
        }

        /**
         * Both the timer task and onLocationChanged can reach this; the lock and nulling the timer
         * make a second call skip the timer part, while removeUpdates runs again.
         */
        private synchronized void stopLocationUpdateAndTimer() {
            //Stop updates and remove timer
            ALog.i( this.getClass(), "REMOVING LOCATION UPDATES" );
            locaMan.removeUpdates(this);
            if (timerTimeout != null) {
                ALog.i( this.getClass(), "REMOVING LOCATION UPDATES timer is not null" );
                timerTimeout.cancel();
                timerTimeout.purge();
                timerTimeout = null;
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }


    public static interface IBookmarksChangedReceiver {
        public void bookmarksChanged();
    }

    public ArrayList<Bookmark> bookmarks;

    /**
     * Static, so shared by every criteria instance; weak references let listeners be collected,
     * and cleared entries are dropped in triggerBookmarksListeners.
     */
    static ArrayList<WeakReference<IBookmarksChangedReceiver>> bookmarksListeners = new ArrayList<WeakReference<IBookmarksChangedReceiver>>();

    /**
     * No duplicate check: adding the same listener twice makes it called twice per trigger.
     */
    public static void addBookmarksListener(IBookmarksChangedReceiver listener) {
        synchronized (bookmarksListeners) {
            bookmarksListeners.add(new WeakReference<IBookmarksChangedReceiver>(listener));
        }
    }

    public static void triggerBookmarksListeners() {
        synchronized (bookmarksListeners) {
            // Walks backward so removing a cleared entry at i does not shift entries still to be
            // visited.
            for (int i = bookmarksListeners.size() - 1; i >= 0; i--) {
                IBookmarksChangedReceiver r = bookmarksListeners.get(i).get();
                if (r != null) {
                    // An exception from one listener is swallowed so the remaining listeners are
                    // still called.
                    try {
                        r.bookmarksChanged();
                    } catch (Exception ex) {
                    }
                } else {
                    bookmarksListeners.remove(i);
                }
            }
        }
    }

    static SearchCriteria _criteria;

    /**
     * Created once on the first call; later contexts are ignored, and the first one stays as
     * mContext.
     */
    public static SearchCriteria getCurrent(Context context) {
        synchronized (SearchCriteria.class) {
            if (_criteria == null) {
                _criteria = new SearchCriteria(context);
            }
        }
        return _criteria;
    }

    CountryType _country;
    String _location;

    public int searchKind;

    GeoLocation _locationPosition;

    String _viewedResort;
    Integer _viewedResortRank;

    public int adults;
    public int children;
    public Integer nights;
    public Date arrival;
    public Date departure;

    public ReservationData reservationData;

    /**
     * Starts from defaults (France, one adult, no children, one night, arrival at today's
     * midnight, departure the next midnight) and then overlays saved values.
     */
    SearchCriteria(Context context) {

        ALog.i(this.getClass(), "Initializing");

        this.mContext = context;
        this._country = CountryType.FRANCE;
        this.adults = 1;
        this.children = 0;
        this.nights = 1;
        this.searchKind = SearchKindLocation;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        this.arrival = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        this.departure = cal.getTime();
        this._locationPosition = null;
        this.bookmarks = new ArrayList<Bookmark>();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                android.content.Context.MODE_PRIVATE);
        // Verify if there is saved criteria
        long criteriaDateLong = settings.getLong("CriteriaDate", -1L);

        // Saved stay values load only if CriteriaDate plus ten days is after today's midnight:
        // saved nine days ago loads, eleven days ago does not. Reservation data and bookmarks
        // below are read whatever the age.
        if (criteriaDateLong > 0) {
            cal.setTimeInMillis(criteriaDateLong);
            cal.add(Calendar.DAY_OF_MONTH, 10);
            final Date maxDate = cal.getTime();
            // If criteria saved is still valid
            if (maxDate.compareTo(this.arrival) > 0) {
                // Read saved position
                float myLat = settings.getFloat("LocationLat", 0f);
                float myLng = settings.getFloat("LocationLng", 0f);
                this._location = settings.getString("Location", null);
                // Read the country
                if (settings.getString("Country", null) != null) {
                    this._country = CountryType.findByCode(settings.getString("Country", "FR"));
                } else {
                    this._country = CountryType.FRANCE;
                }
                // Read Stay information
                this.nights = settings.getInt("Nights", 1);
                this.adults = settings.getInt("Adults", 1);
                this.children = settings.getInt("Children", 0);
                // Read the arrival date, keeping today if it has passed
                long arrDate = settings.getLong("Arrival", 0);
                // A saved arrival before today's midnight is dropped, keeping today, so a restored
                // stay never starts in the past.
                if (arrDate > 0) {
                    Date newArr = new Date(arrDate);
                    if (newArr.compareTo(this.arrival) >= 0)
                        this.arrival = newArr;
                }
                // Reverify nights and stay...
                if (this.nights <= 0)
                    this.nights = 1;
                if (this.adults <= 0)
                    this.adults = 1;
                // Departure is always derived as arrival plus nights, so a saved departure is
                // never read; arrival at midnight with 3 nights gives midnight three days later.
                cal.setTime(this.arrival);
                cal.add(Calendar.DAY_OF_MONTH, this.nights);
                this.departure = cal.getTime();
                // The viewed resort is restored only when the criteria were saved within the last
                // hour.
                cal.setTimeInMillis(criteriaDateLong);
                cal.add(Calendar.HOUR_OF_DAY, 1);
                Date maxDate1 = cal.getTime();
                if (maxDate1.compareTo(new Date()) >= 0) {
                    this._viewedResort = settings.getString("ViewedResort", null);
                    this._viewedResortRank = settings.getInt("ViewedResortRank", 0);
                }
                // Read my last know position
                if (myLat != 0 && myLng != 0) {
                    this.searchKind = settings.getInt("SearchKind", SearchKindNearMe);
                    if (this.searchKind != SearchKindNearMe || this._viewedResort == null)
                        this._locationPosition = new GeoLocation(
                                myLat, myLng);
                }
            }
        }

        // Read the reservation data
        String rData = settings.getString("reservationData", null);
        // A failed decode, read or cast leaves reservationData null.
        if (rData != null) {
            try {
                ByteArrayInputStream inb = new ByteArrayInputStream(
                        Utilities.decodeBytes(rData));
                ObjectInputStream ino = new ObjectInputStream(inb);
                this.reservationData = (ReservationData) ino.readObject();
            } catch (Exception ex) { // Ignore...
            }
        }

        // Read the bookmarks list
        String bml = settings.getString("Bookmarks", null);
        this.bookmarks = new ArrayList<Bookmark>();
        if (bml != null) {
            try {
                ByteArrayInputStream inb = new ByteArrayInputStream(
                        Utilities.decodeBytes(bml));
                ObjectInputStream ino = new ObjectInputStream(inb);
                Bookmark record;
                // save writes no closing null, so the loop usually ends when readObject throws at
                // end of stream; the catch keeps every bookmark read before that.
                while ((record = (Bookmark) ino.readObject()) != null)
                    this.bookmarks.add(record);
            } catch (Exception ex) { // Ignore...
            }
        }
    }

    /**
     * Writes the whole state in one editor and commits synchronously; stamping CriteriaDate with
     * now restarts the ten-day and one-hour windows the constructor checks.
     */
    public void save(Context context) {

        synchronized (this) {

            // Save for later restoration
            SharedPreferences settings = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor sfe = settings.edit();
            // Save the location
            if (this._location != null)
                sfe.putString("Location", this._location);
            else
                sfe.remove("Location");
            // Save the current position

            if (this._locationPosition == null || this._locationPosition.latitude == 0
                    || this._locationPosition.longitude == 0) {
                // Reached when the position is missing or has a zero coordinate; the stored pair
                // is removed so the constructor will not restore it.
                if (settings.contains("LocationLat")) {
                    sfe.remove("LocationLat");
                    sfe.remove("LocationLng");
                }
            } else {
                sfe.putFloat("LocationLat", this._locationPosition.latitude);
                sfe.putFloat("LocationLng", this._locationPosition.longitude);
            }
            // Save other informations
            sfe.putInt("SearchKind", this.searchKind);
            sfe.putString("Country", this._country != null ? this._country
                    .getCode() : "FR");
            sfe.putInt("Nights", this.nights);
            sfe.putInt("Adults", this.adults);
            sfe.putInt("Children", this.children);
            if (this.arrival != null)
                sfe.putLong("Arrival", this.arrival.getTime());
            else
                sfe.remove("Arrival");
            sfe.putLong("CriteriaDate", new Date().getTime());

            // Write the bookmarks list
            try {
                // Each bookmark is a separate object in one stream, read back in order by the
                // constructor; a serialization failure leaves the previous "Bookmarks" value as it
                // was.
                ByteArrayOutputStream oub = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(oub);
                for (Bookmark b : this.bookmarks)
                    oo.writeObject(b);
                oo.flush();
                oo.close();
                sfe.putString("Bookmarks",
                        Utilities.encodeBytes(oub.toByteArray()));
            } catch (Exception ex) {// Ignore...
            }

            // Save the reservation data
            if (this.reservationData != null) {
                // A serialization failure here skips only this key; the other values still commit.
                try {
                    ByteArrayOutputStream oub = new ByteArrayOutputStream();
                    ObjectOutputStream oo = new ObjectOutputStream(oub);
                    oo.writeObject(this.reservationData);
                    oo.flush();
                    oo.close();
                    sfe.putString("reservationData",
                            Utilities.encodeBytes(oub.toByteArray()));
                } catch (Exception ex) { // Ignore...
                }
            }
            sfe.commit();

        }
    }

    public String getViewedResort() {
        return this._viewedResort;
    }

    /**
     * Persists only the resort keys, at once and without save; a null name removes both keys, but
     * only if a name is stored.
     */
    public void setViewedResort(String resortName, int rank, Context context) {
        this._viewedResort = resortName;
        this._viewedResortRank = rank;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                android.content.Context.MODE_PRIVATE);

        if (resortName == null) {
            if (settings.contains("ViewedResort")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("ViewedResort");
                editor.remove("ViewedResortRank");
                editor.commit();
            }
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ViewedResort", resortName);
            editor.putInt("ViewedResortRank",
                    this._viewedResortRank.intValue());
            editor.commit();

        }
    }

    /**
     * Unboxes the rank, so it needs one set by setViewedResort or restored by the constructor; a
     * null field throws NullPointerException.
     */
    public int getViewedResortRank() {
        return _viewedResortRank;
    }

    public String getLocation() {
        return this._location;

    }

    /**
     * Location and favorite-hotel kinds append the country's language resource text; any other
     * value, such as SearchKindNone, falls back to the on-a-map text.
     */
    public String getCompleteLocation(Context context) {

        switch (searchKind) {
            case SearchKindLocation:
                return getLocation() + ", "
                        + context.getText(getCountry().getLang());
            case SearchKindNearMe:
                return context.getString(R.string.near_here);
            case SearchKindFavoriteHotel:
                return getLocation() + ", "
                        + context.getText(getCountry().getLang());
            case SearchKindOnAMap:
                return context.getString(R.string.OnAMap);
        }
        return context.getString(R.string.OnAMap);
    }


    public GeoLocation get_locationPosition() {
        return this._locationPosition;
    }

    public void set_locationPosition(GeoLocation _locationPosition) {
        this._locationPosition = _locationPosition;
    }

    /**
     * Restores the country lazily from preferences when null, defaulting to France.
     */
    public CountryType getCountry() {

        SharedPreferences settings = this.mContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (this._country == null) {
            if (settings.getString("Country", null) != null) {
                this._country = CountryType.findByCode(settings.getString("Country", "FR"));
            } else {
                this._country = CountryType.FRANCE;
            }
        }
        return this._country;
    }

    public void setLocationAndKeepPosition(String location) {
        this._location = location;
    }

    /**
     * Sets _location directly, skipping setLocation's position clearing, so setLocationPosition
     * persists the new location text with the new coordinates.
     */
    public void setLocationAndPosition(Location location, Context context) {
        GeoLocation gl = new GeoLocation(location);
        this._location = location.address;
        this._country = CountryType.findByLang(location.area, context);
        this.setLocationPosition(gl, context);
    }

    /**
     * Clearing the position first makes setLocation's comparison irrelevant; the country is not
     * persisted until save.
     */
    public void setLocationAndCountry(String location, CountryType country, Context context) {
        this._country = country;
        this._locationPosition = null;
        this.setLocation(location);
    }

    /**
     * The position is cleared when nullness changes or the text differs ignoring case: "Paris" to
     * "paris" keeps it, "Paris" to "Lyon" or null to "Paris" clears it.
     */
    public void setLocation(String location) {
        // Remove position if location changes...
        if ((this._location != null) == (location != null)) {
            if (this._location != null && location != null)
                if (!this._location.equalsIgnoreCase(location))
                    this._locationPosition = null;
        } else
            this._locationPosition = null;
        this._location = location;
    }

    public GeoLocation getLocationPosition() {
        return this._locationPosition;
    }

    /**
     * value must be non-null; the position is persisted at once, with the location text when set,
     * and a zero coordinate removes the stored pair instead.
     */
    public void setLocationPosition(GeoLocation value, Context context) {
        this._locationPosition = value;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                android.content.Context.MODE_PRIVATE);
        if (value.latitude  == 0 || value.longitude  == 0) {
            if (settings.contains("LocationLat")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("LocationLat");
                editor.remove("LocationLng");
                editor.commit();
            }
        } else {
            SharedPreferences.Editor editor = settings.edit();
            if (this._location != null)
                editor.putString("Location", this._location);
            editor.putFloat("LocationLat", value.latitude);
            editor.putFloat("LocationLng", value.longitude);
            editor.commit();
        }

    }

    /**
     * Fills the StaySummary pattern with occupancy text, the arrival in the medium date format and
     * the pluralized night count.
     */
    public String getDescription(Context context) {
        String numOfNights = context.getResources().getQuantityString(
                R.plurals.numberOfNights, this.nights, this.nights);
        final DateFormat formatter = android.text.format.DateFormat
                .getMediumDateFormat(context);
        return String
                .format(context.getString(R.string.StaySummary),
                        Locale.formatOccupancy(this.adults, this.children,
                                context), formatter.format(this.arrival),
                        this.nights + " " + numOfNights);
    }

    /**
     * Builds a bookmark from the current stay, replaces matching ones, caps the list, notifies
     * listeners and saves everything.
     */
    public void addBookmark(String location, CountryType country, Context context) {

        Bookmark b = new Bookmark();
        // A location search needs non-empty text and replaces bookmarks equal on location
        // (ignoring case), country, dates and occupancy.
        if (searchKind == SearchKindLocation) {

            if (location == null || location.length() == 0)
                return;
            // Remove old bookmarks equal to this one...
            for (Iterator<Bookmark> bi = bookmarks.iterator(); bi.hasNext(); ) {
                Bookmark bold = bi.next();
                if (bold.getLocation().equalsIgnoreCase(location)
                        && bold.getCountry().equals(country)
                        && bold.getCheckInDate().equals(arrival)
                        && bold.getCheckOutDate().equals(departure)
                        && bold.getNumOfAdults() == adults
                        && bold.getNumOfChildren() == children)
                    bi.remove();
            }
            b.setLocation(location);
            b.setSearchKind(SearchKindLocation);

        } else if (searchKind == SearchKindNearMe) {

            // Near-me bookmarks share the "near_me" marker as location, so they match each other
            // on country, dates and occupancy.
            for (Iterator<Bookmark> bi = bookmarks.iterator(); bi.hasNext(); ) {
                Bookmark bold = bi.next();
                if (bold.getLocation().equalsIgnoreCase("near_me")
                        && bold.getCountry().equals(country)
                        && bold.getCheckInDate().equals(arrival)
                        && bold.getCheckOutDate().equals(departure)
                        && bold.getNumOfAdults() == adults
                        && bold.getNumOfChildren() == children)
                    bi.remove();
            }
            b.setSearchKind(SearchKindNearMe);
            b.setLocation("near_me");
        }

        // For any other kind no duplicates are removed and no location is set.
        b.setCountry(country);
        b.setCheckInDate(arrival);
        b.setCheckOutDate(departure);
        b.setNumOfAdults(adults);
        b.setNumOfChildren(children);
        b.setNights(nights);
        // Only one entry is dropped per call: with 10 stored, adding makes 11, index 0 goes,
        // leaving 10.
        bookmarks.add(b);
        // Remove bookmarks over a given limit
        if (bookmarks.size() > LIMIT_BOOKMARKS_VALUE)
            bookmarks.remove(0);

        // Listeners are called before the save, so they see the new list while it is still
        // unsaved.
        SearchCriteria.triggerBookmarksListeners();

        // This will triger saving the bookmarks..
        this.save(context);

    }

    /**
     * Needs locationManager set by isGpsEnabled or isLocationServiceEnabled first.
     */
    public void stopLocationUpdate(LocationListener locationSearch) {
        locationManager.removeUpdates(locationSearch);
    }
}
