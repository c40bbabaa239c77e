/*
 * Keeps resort details, favourite and recently viewed resort codes, and reservations in a private
 * SharedPreferences file, restoring them in the constructor and writing them all back in save.
 * Resorts and reservations are stored as Java-serialized object streams turned into a string by
 * Utilities, while the code lists are joined with semicolons. One shared instance is handed out by
 * getCurrent; mutating methods lock on that instance, call save, and then notify listeners held
 * through weak references. The locale methods drop cached resort data whenever the user's locale
 * no longer matches the one recorded with it, and refetch details for the stored codes.
 */
package fr.calnevia.campanile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.webservices.GetResortInfos;
import fr.calnevia.campanile.webservices.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class PersistedResorts {

	private static PersistedResorts _current;
	private static String PERSISTED_INFOS = "LH";

	/**
	 * Static, so its contents are shared by every instance and survive a new construction; the
	 * constructor appends to it rather than replacing it.
	 */
	private static final ArrayList<Resort> persistedResorts = new ArrayList<Resort>();

	private final ArrayList<String> favoriteResortsCodes = new ArrayList<String>();
	public final ArrayList<Reservation> reservations = new ArrayList<Reservation>();
	public Date lastReservationsRefresh;
	private final ArrayList<String> recentlyViewedResortsCodes = new ArrayList<String>();

	/**
	 * Last progress value passed to triggerReservationsRefreshListeners, used there to suppress
	 * repeated notifications for the same step.
	 */
	public int reservationsRefreshStep;
	/**
	 * Listeners are held weakly so registering does not keep them alive; the trigger methods prune
	 * entries whose referent has been collected.
	 */
	public static ArrayList<WeakReference<IFavoritesChangedReceiver>> favoritesListeners = new ArrayList<WeakReference<IFavoritesChangedReceiver>>();
	public static ArrayList<WeakReference<IReservationsChangedReceiver>> reservationListeners = new ArrayList<WeakReference<IReservationsChangedReceiver>>();

	public static final String PREF_LOCALE = "prefLocale";

	public PersistedResorts(final Context context) {

		final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
		if (p != null && p.contains("Resorts")) {
			final Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR, -24);
			final Date cacheDate = c.getTime();
			final ArrayList<String> olds = new ArrayList<String>();
			try {
				final String t = p.getString("Resorts", null);
				if (t != null) {
					// save never writes a null marker, so this loop normally ends with an
					// exception at end of stream, which the catch below absorbs after all stored
					// resorts were added.
					final ByteArrayInputStream bais = new ByteArrayInputStream(Utilities.decodeBytes(t));
					final ObjectInputStream ois = new ObjectInputStream(bais);
					while (true) {
						final Resort place = (Resort) ois.readObject();
						if (place == null) break;
						persistedResorts.add(place);
						if (place.receptionTimeStamp.before(cacheDate)) olds.add(place.code);
					}
				}
			} catch (final Exception e) {
				Log.e("Persisted resorts", e.getClass().getName());
			}
		}

		if (p != null && p.contains("Reservations")) {
			final Calendar c = Calendar.getInstance();
			// Today's local midnight is the cutoff for dropping past reservations.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			try {
				final String t = p.getString("Reservations", null);
				final ByteArrayInputStream bais = new ByteArrayInputStream(Utilities.decodeBytes(t));
				final ObjectInputStream ois = new ObjectInputStream(bais);
				while (true) {
					final Reservation reservation = (Reservation) ois.readObject();
					if (reservation == null) break;
					// With a cancellation number, a reservation is kept while arrival plus its
					// nights is not before today's midnight.
					if (reservation.cancellationNumber != null) {
						final Calendar c2 = Calendar.getInstance();
						c2.setTime(reservation.arrival);
						c2.add(Calendar.DATE, reservation.nights);
						if (!c2.before(c)) reservations.add(reservation);
					} else {
						// Without a cancellation number, only arrival plus one day is checked; for
						// example, an arrival at yesterday's midnight gives today's midnight,
						// which is not before the cutoff, so it is kept.
						final Calendar c2 = Calendar.getInstance();
						c2.setTime(reservation.arrival);
						c2.add(Calendar.DATE, 1);
						if (!c2.before(c)) reservations.add(reservation);
					}
				}
			} catch (final Exception e) {}
			// Read only when reservations were stored, matching save, which writes or removes both
			// keys together.
			final long ms = p.getLong("LastReservationsRefresh", 0);
			if (ms != 0) lastReservationsRefresh = new Date(ms);
		}

		if (p != null && p.contains("FavoritesCodes")) {
			// Splitting an empty string yields one empty code, but save removes the key instead of
			// writing an empty list.
			final String[] codes = p.getString("FavoritesCodes", "").split(";");
			for (final String code : codes)
				favoriteResortsCodes.add(code);
		}
		if (p != null && p.contains("RecentlyViewedCodes")) {
			final String[] codes = p.getString("RecentlyViewedCodes", "").split(";");
			for (final String code : codes)
				recentlyViewedResortsCodes.add(code);
		}

	}

	/**
	 * Lazily creates the single instance under the class lock; only the context of the first call
	 * is used to load data.
	 */
	public static PersistedResorts getCurrent(final Context context) {
		synchronized (PersistedResorts.class) {
			if (_current == null) _current = new PersistedResorts(context);
			return _current;
		}
	}

	/**
	 * Returns the live static list, so callers see and can affect later changes.
	 */
	public ArrayList<Resort> getPersistedResorts() {
		return persistedResorts;
	}

	/**
	 * Both coordinates must be non-zero to count as a position: then the window is six hours and
	 * every resort within 20 km is returned; otherwise the window is three hours and at most 15
	 * codes are returned.
	 */
	public ArrayList<String> getRecentResortCodesNear(final float latitude, final float longitude) {
		final Calendar c = Calendar.getInstance();
		if (latitude != 0 && longitude != 0) c.add(Calendar.HOUR, -6);
		else c.add(Calendar.HOUR, -3);

		final Date limit = c.getTime();
		final ArrayList<String> results = new ArrayList<String>();
		synchronized (this) {
			if (persistedResorts == null || persistedResorts.size() == 0) return results;
			int c2 = 0;
			// Walks from the end so resorts added most recently come first.
			for (int i = persistedResorts.size() - 1; i >= 0; i--) {
				final Resort place = persistedResorts.get(i);
				// Resorts with no reception time or one not strictly after the limit are skipped.
				if (place.receptionTimeStamp == null || !place.receptionTimeStamp.after(limit)) continue;
				if (latitude != 0 && longitude != 0) {
					if (place.distanceInKmFrom(latitude, longitude) <= 20) results.add(place.code);
				} else {
					results.add(place.code);
					if (++c2 >= 15) break;
				}
			}
		}
		return results;
	}

	/**
	 * Resorts without a brand are neither updated nor added.
	 */
	public void updateOrAddResortInfos(final Resort resort) {
		if (resort.brand == null) return;
		synchronized (this) {
			if (!updateResortInfos(resort)) persistedResorts.add(resort);
		}
	}

	public Boolean updateResortInfos(final Resort resort) {
		if (resort.brand == null) return false;

		for (int i = 0; i < persistedResorts.size(); i++) {
			final Resort pr = persistedResorts.get(i);
			// Codes match ignoring case here, while getResortWithCode matches exactly.
			if (pr.code.equalsIgnoreCase(resort.code)) {
				// Copies when the incoming data has no timestamp or is not older than the stored
				// one; returns true on any code match, even when nothing was copied, so the caller
				// does not add a duplicate.
				if (resort.receptionTimeStamp == null || resort.receptionTimeStamp.after(pr.receptionTimeStamp)
						|| resort.receptionTimeStamp.equals(pr.receptionTimeStamp)) {
					pr.copyFromResort(resort);
				}
				return true;
			}
		}
		return false;
	}

	public void addFavoriteResort(final Resort resort, final Context context) {
		synchronized (this) {
			// A code already in the list leaves the list, storage and listeners untouched.
			if (!favoriteResortsCodes.contains(resort.code)) {
				favoriteResortsCodes.add(resort.code);
				updateOrAddResortInfos(resort);
				save(context);
				triggerFavoritesListeners(this);
			}
		}
	}

	public ArrayList<Resort> getFavorites() {
		final ArrayList<Resort> favorites = new ArrayList<Resort>();
		synchronized (this) {
			for (int i = 0; i < favoriteResortsCodes.size(); i++) {
				final Resort r = getResortWithCode(favoriteResortsCodes.get(i));
				if (r != null) favorites.add(r);
			}
		}
		return favorites;
	}

	public void addRecentViewedResort(final Resort resort, final Context context) {
		synchronized (this) {
			// A code already present is moved to the end, so the list stays ordered oldest to
			// newest.
			if (!recentlyViewedResortsCodes.contains(resort.code)) {
				recentlyViewedResortsCodes.add(resort.code);
				updateOrAddResortInfos(resort);
				save(context);
			} else {
				recentlyViewedResortsCodes.remove(resort.code);
				recentlyViewedResortsCodes.add(resort.code);
				updateOrAddResortInfos(resort);
				save(context);
			}

			// Drops the oldest code when the limit is exceeded; this happens after save, so
			// storage holds the untrimmed list until the next save.
			if (recentlyViewedResortsCodes.size() > Parameters.LAST_BROWSED_RESORTS) recentlyViewedResortsCodes.remove(0);
		}
	}

	/**
	 * Codes whose resort is not cached are skipped; the result is reversed so the most recent view
	 * comes first.
	 */
	public ArrayList<Resort> getRecentViewedResorts() {
		final ArrayList<Resort> resorts = new ArrayList<Resort>();
		synchronized (this) {
			for (int i = 0; i < recentlyViewedResortsCodes.size(); i++) {
				final Resort r = getResortWithCode(recentlyViewedResortsCodes.get(i));
				if (r != null) {
					resorts.add(r);
				}
			}
		}
		Collections.reverse(resorts);
		return resorts;
	}

	/**
	 * Only the first matching code is removed; an absent code means no save and no notification.
	 */
	public void removeFavoriteResort(final String resortCode, final Context context) {
		synchronized (this) {
			for (int i = 0; i < favoriteResortsCodes.size(); i++) {
				if (favoriteResortsCodes.get(i).equals(resortCode)) {
					favoriteResortsCodes.remove(i);
					save(context);
					triggerFavoritesListeners(this);
					return;
				}
			}
		}
	}

	public Boolean resortIsPresentInFavorites(final String resortCode) {
		synchronized (this) {
			for (int i = 0; i < favoriteResortsCodes.size(); i++) {
				if (favoriteResortsCodes.get(i).equals(resortCode)) return true;
			}
			return false;
		}
	}

	/**
	 * stopIndex is a position in the list before removal; moving forward subtracts one because
	 * removal shifted later items. Example: [A,B,C,D] with 0 to 3 removes A, inserts at 2, giving
	 * [B,C,A,D]. Listeners are not notified.
	 */
	public void moveFavorite(final int startIndex, final int stopIndex, final Context context) {
		if (startIndex == stopIndex) return;
		synchronized (this) {
			final String item = favoriteResortsCodes.get(startIndex);
			favoriteResortsCodes.remove(startIndex);
			int position = stopIndex > startIndex ? stopIndex - 1 : stopIndex;
			// Clamps the target to the end of the shortened list.
			position = position > favoriteResortsCodes.size() ? favoriteResortsCodes.size() : position;
			favoriteResortsCodes.add(position, item);
			save(context);
		}
	}

	public Resort getResortWithCode(final String resortCode) {
		if (resortCode == null) return null;
		for (final Resort resort : persistedResorts) {
			if (resort.code.equals(resortCode)) return resort;
		}
		return null;
	}

	/**
	 * An index outside the list makes ArrayList throw before anything is saved.
	 */
	public void removeFavoriteResortAtIndex(final int i, final Context context) {
		synchronized (this) {
			favoriteResortsCodes.remove(i);
			save(context);
			triggerFavoritesListeners(this);
		}
	}

	public interface RefreshingProgressBar {
		public void updateProgressBar(int progress);
	}

	/**
	 * Counts every reservation, cancelled or not, arriving at or after midnight two days ago.
	 */
	public int getReservationsCount() {
		if (reservations == null) return 0;
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, -2);
		int count = 0;
		final Date twoDaysAgo = c.getTime();
		for (final Reservation reservation : reservations) {
			final Calendar c2 = Calendar.getInstance();
			c2.setTime(reservation.arrival);
			c2.add(Calendar.DATE, reservation.nights);
			if (reservation.arrival.after(twoDaysAgo) || reservation.arrival.equals(twoDaysAgo)) count++;
		}
		return count;
	}

	/**
	 * Counts reservations without a cancellation number that arrive today or later, or whose
	 * arrival plus nights is after today's midnight; for example, arrival two days ago with three
	 * nights ends tomorrow and is counted.
	 */
	public int getCurrentOrComingReservationsCount() {
		if (reservations == null) return 0;
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final Date todayBeginTime = c.getTime();
		int count = 0;
		for (final Reservation r : reservations) {
			final Calendar c2 = Calendar.getInstance();
			c2.setTime(r.arrival);
			c2.add(Calendar.DATE, r.nights);
			if (r.cancellationNumber == null && (r.arrival.after(todayBeginTime) || r.arrival.equals(todayBeginTime) || c2.after(c))) ++count;
		}
		return count;
	}

	public Reservation getNextReservation() {
		Reservation next = null;
		if (reservations == null || reservations.isEmpty()) return next;
		// Sorts the shared list in place, so later iteration over reservations sees this order.
		Collections.sort(reservations, new BookingComparator());
		final Calendar todayBeginTime = Calendar.getInstance();
		todayBeginTime.set(Calendar.HOUR_OF_DAY, 0);
		todayBeginTime.set(Calendar.MINUTE, 0);
		todayBeginTime.set(Calendar.SECOND, 0);
		todayBeginTime.set(Calendar.MILLISECOND, 0);
		for (final Reservation r : reservations) {
			final Calendar c2 = Calendar.getInstance();
			c2.setTime(r.arrival);
			c2.add(Calendar.DATE, r.nights);
			// Returns the first reservation in sorted order with no cancellation number that ends
			// after today's midnight.
			if (r.cancellationNumber == null && c2.after(todayBeginTime)) {
				next = r;
				break;
			}
			// One ending exactly at today's midnight is remembered, but a later entry that still
			// runs past midnight replaces it.
			if (r.cancellationNumber == null && c2.equals(todayBeginTime)) {
				next = r;
			}
		}
		return next;
	}

	public Reservation getKioskAvailableReservation(final Context context) {
		Reservation next = null;
		if (reservations == null || reservations.isEmpty()) return next;

		List<Reservation> validRes;
		validRes = new ArrayList<Reservation>();
		final Date now = Calendar.getInstance().getTime();
		// A reservation qualifies while now is strictly between 00:01 on the arrival day and
		// 23:59:59 on the day arrival plus nights falls on, and it has no cancellation number.
		for (final Reservation r : reservations) {
			final Calendar c2 = Calendar.getInstance();
			c2.setTime(r.arrival);
			c2.set(Calendar.HOUR_OF_DAY, 0);
			c2.set(Calendar.MINUTE, 1);
			c2.set(Calendar.SECOND, 0);
			c2.set(Calendar.MILLISECOND, 0);
			final Date startDate = c2.getTime();

			final Calendar c3 = Calendar.getInstance();
			c3.setTime(r.arrival);
			c3.add(Calendar.DATE, r.nights);
			c3.set(Calendar.HOUR_OF_DAY, 23);
			c3.set(Calendar.MINUTE, 59);
			c3.set(Calendar.SECOND, 59);
			c3.set(Calendar.MILLISECOND, 0);
			final Date endDate = c3.getTime();

			if (r.cancellationNumber == null && (now.after(startDate) && now.before(endDate))) validRes.add(r);
		}

		if (!validRes.isEmpty()) {
			next = validRes.get(0);
			// keep the stay with the latest arrival
			for (final Reservation reservation : validRes) {
				// Only a strictly later arrival replaces the pick, so on equal arrivals the
				// earliest in list order wins.
				if (reservation.arrival.after(next.arrival)) {
					next = reservation;
				}
			}
		}
		return next;
	}

	/**
	 * Writes every key in one editor committed synchronously at the end; toKeep collects codes
	 * from favourites, reservations and recent views so only resorts still referenced are stored.
	 */
	public void save(final Context context) {
		synchronized (this) {
			final ArrayList<String> toKeep = new ArrayList<String>();
			final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
			final Editor e = p.edit();
			if (favoriteResortsCodes.size() == 0) {
				if (p.contains("FavoritesCodes")) e.remove("FavoritesCodes");
			} else {
				final StringBuilder list = new StringBuilder();
				for (final String s : favoriteResortsCodes) {
					if (list.length() > 0) list.append(";");
					list.append(s);
					toKeep.add(s);
				}
				e.putString("FavoritesCodes", list.toString());
			}

			if (reservations != null && reservations.size() > 0) {
				try {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final ObjectOutputStream oos = new ObjectOutputStream(baos);
					for (final Reservation reservation : reservations) {
						oos.writeObject(reservation);
						toKeep.add(reservation.resortCode);
					}
					oos.flush();
					oos.close();
					// If serialization fails this put is skipped, leaving the previously stored
					// reservations unchanged.
					e.putString("Reservations", Utilities.encodeBytes(baos.toByteArray()));
				} catch (final Exception ex) {}

				if (lastReservationsRefresh != null) e.putLong("LastReservationsRefresh", lastReservationsRefresh.getTime());
			} else {
				if (p.contains("Reservations")) e.remove("Reservations");
				if (p.contains("LastReservationsRefresh")) e.remove("LastReservationsRefresh");
			}

			if (recentlyViewedResortsCodes.size() == 0) {
				if (p.contains("RecentlyViewedCodes")) e.remove("RecentlyViewedCodes");
			} else {
				final StringBuilder list = new StringBuilder();
				for (final String s : recentlyViewedResortsCodes) {
					if (list.length() > 0) list.append(";");
					list.append(s);
					toKeep.add(s);
				}
				e.putString("RecentlyViewedCodes", list.toString());
			}

			if (toKeep.size() > 0) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					final ObjectOutputStream oos = new ObjectOutputStream(baos);
					// Resorts not referenced by any kept code are left out of storage but stay in
					// the in-memory list.
					for (final Resort place : persistedResorts) {
						Boolean ok = false;
						for (final String s : toKeep) {
							if (s.equals(place.code)) {
								ok = true;
								break;
							}
						}
						if (ok) oos.writeObject(place.clone());
					}
					oos.flush();
					oos.close();
				} catch (final Exception ex) {
					Log.e("resorts", "catch");
				}
				// ObjectOutputStream writes its header when created, so the key is removed here
				// only if the stream could not be opened.
				if (baos.size() > 0) e.putString("Resorts", Utilities.encodeBytes(baos.toByteArray()));
				else e.remove("Resorts");
			} else e.remove("Resorts");
			e.commit();
		}
	}

	public void setReservationSiteID(final String reservationNo, final String siteID) {
	}

	public interface IFavoritesChangedReceiver {
		public void favoritesChanged(PersistedResorts persistedResorts);
	}

	public interface IReservationImportedReceiver {
		public void reservationsImported(PersistedResorts persistedResorts);
	}

	public interface IReservationsChangedReceiver {
		public void reservationsChanged(PersistedResorts persistedResorts);

		public void reservationsRefreshing(PersistedResorts persistedResorts);
	}

	public static void addFavoritesListener(final IFavoritesChangedReceiver listener) {
		synchronized (favoritesListeners) {
			favoritesListeners.add(new WeakReference<PersistedResorts.IFavoritesChangedReceiver>(listener));
		}
	}

	/**
	 * Iterates backwards so removing a collected reference does not skip the next entry; an
	 * exception from one listener is swallowed and the others are still called.
	 */
	public static void triggerFavoritesListeners(final PersistedResorts persistedResorts) {
		synchronized (favoritesListeners) {
			for (int i = favoritesListeners.size() - 1; i >= 0; i--) {
				final IFavoritesChangedReceiver listener = favoritesListeners.get(i).get();
				if (listener != null) try {
					listener.favoritesChanged(persistedResorts);
				} catch (final Exception e) {} else favoritesListeners.remove(i);
			}
		}
	}

	public static void addReservationsListener(final IReservationsChangedReceiver listener) {
		synchronized (reservationListeners) {
			reservationListeners.add(new WeakReference<PersistedResorts.IReservationsChangedReceiver>(listener));
		}
	}

	public static void triggerReservationsListeners(final PersistedResorts persistedResorts) {
		synchronized (reservationListeners) {
			for (int i = reservationListeners.size() - 1; i >= 0; i--) {
				final IReservationsChangedReceiver listener = reservationListeners.get(i).get();
				if (listener != null) try {
					listener.reservationsChanged(persistedResorts);
				} catch (final Exception e) {} else reservationListeners.remove(i);
			}
		}
	}

	public static void triggerReservationsRefreshListeners(final int progress,
			final PersistedResorts persistedResorts) {
		synchronized (reservationListeners) {
			// Repeating the current step notifies no one.
			if (persistedResorts.reservationsRefreshStep == progress) return;
			persistedResorts.reservationsRefreshStep = progress;
			for (int i = reservationListeners.size() - 1; i >= 0; i--) {
				final IReservationsChangedReceiver listener = reservationListeners.get(i).get();
				if (listener != null) try {
					listener.reservationsRefreshing(persistedResorts);
				} catch (final Exception e) {} else reservationListeners.remove(i);
			}
		}
	}

	public void signOut(final String userAccount, final Context context) {
		// Iterates from the end so removals keep the remaining indices valid; accounts match only
		// when both values are non-null and equal.
		for (int i = reservations.size() - 1; i >= 0; i--) {
			if (reservations.get(i).userAccount != null && userAccount != null
					&& reservations.get(i).userAccount.equals(userAccount)) {
				// The confirmation number is parsed as a long; a non-numeric one throws and stops
				// sign-out before anything is saved.
				ReminderManager.getInstance(context).removeReminderByNameId(
						ReminderManager.BOOKING_REMINDER_ALARM,
						Long.parseLong(reservations.get(i).confirmationNo));
				ALog.e("reminder removed for an reservation (PersistedResorts - SignOut): " + reservations.get(i).confirmationNo);
				reservations.remove(i);
			}
		}
		save(context);
		// Stamped after save, so the stored refresh time is not updated until the next save.
		lastReservationsRefresh = new Date();
		triggerReservationsListeners(this);
		// Resets the progress step to 0, which notifies listeners only if the step was not already
		// 0.
		triggerReservationsRefreshListeners(0, this);
	}

	/**
	 * Records the current locale only when none is stored, so an existing value is never
	 * overwritten.
	 */
	public static void initPersistedResortsLocale(Context context) {
		final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
		if (!p.contains(PREF_LOCALE)){
			final Editor e = p.edit();
			e.putString(PREF_LOCALE, Locale.getUserLocaleShort(context));
			e.commit();
		}
	}

	public void refreshPersistedResortsLocale(Context context) {
		ALog.d(PersistedResorts.class, "refreshPersistedResortsLocale");
		final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
		final String userLocale = Locale.getUserLocaleShort(context);
		// Without network nothing is cleared and the stored locale is kept, so a later call will
		// try again.
		if (!userLocale.equals(getPersistedResortsLocale(context))) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				cleanResortForLocaleChanges(context);
				// Favourites come first, then recently viewed codes not already included.
				final ArrayList<String> codes = new ArrayList<String>();
				codes.addAll(this.favoriteResortsCodes);
				for (String code : this.recentlyViewedResortsCodes) {
					if (!codes.contains(code)) codes.add(code);
				}
				if (!codes.isEmpty()) {
					GetResortInfos.run(codes, null, context);
				}
				// The new locale is stored after the cached resorts are cleared and the fetch is
				// started.
				final Editor e = p.edit();
				e.putString(PREF_LOCALE, userLocale);
				e.commit();
			}
		}
	}

	/**
	 * Defaults to the current user locale, so a missing key compares as equal and triggers no
	 * cleanup.
	 */
	private static String getPersistedResortsLocale(Context context) {
		final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
		return p.getString(PREF_LOCALE, Locale.getUserLocaleShort(context));
	}

	/**
	 * Clears both the stored and the in-memory resorts; code lists and reservations are kept.
	 */
	private static void cleanResortForLocaleChanges(Context context) {
		final SharedPreferences p = context.getSharedPreferences(PERSISTED_INFOS, Context.MODE_PRIVATE);
		final Editor e = p.edit();
		e.remove("Resorts");
		e.commit();
		persistedResorts.clear();
	}

	/**
	 * Clears resort data on a locale mismatch but does not store the new locale, so
	 * refreshPersistedResortsLocale still sees the mismatch later.
	 */
	public static void cleanResortsBeforeRequest(Context context) {
		String userLocale = Locale.getUserLocaleShort(context);
		if (!userLocale.equals(getPersistedResortsLocale(context))) {
			cleanResortForLocaleChanges(context);
		}
	}
}
