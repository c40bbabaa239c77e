/*
 * Sends the locally stored reservations to the reservations service and merges the parsed reply
 * into the persisted resort data, rebuilding a booking reminder for each returned reservation. The
 * static entry points copy the stored list (runAndAdd may also append one reservation), and runNow
 * turns that list into the request. The Handler callback reads the message code: 2 parses the
 * reply, 1 reports an error and may retry after a delay, and 0 reports status 2. Refresh listeners
 * get status 1 when a request is posted and 0 when it ends. The isActive flag, changed through
 * setActive, decides whether parse saves the result and tells the listeners.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.parsers.ReservationsXmlParser;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.KioskManager;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class GetReservations extends Webservice {

    private Resort resort;
    private AvailableRoom room;
    /**
     * Shared by all retries, because each retry calls runNow on this same instance. Each HTTP
     * error subtracts one and a retry runs only while the count stays above zero, so starting at
     * 10 gives at most 9 retries, or 10 attempts in all.
     */
    private int retryingCount = 10;
    /**
     * When false, parse still merges the reply into the in-memory data but skips the save and the
     * listener calls.
     */
    private boolean isActive = true;

    /**
     * runNow.
     * 
     * @param aReservs
     *            ArrayList<Reservation>
     * @param aContext
     *            Context
     */
    private void runNow(final ArrayList<Reservation> aReservs, final Context aContext,
            final boolean aFromUpdateReservationService, final boolean aFromRemindService) {
        // Each reservation with no user account becomes one Request element holding whichever of
        // last name, confirmation number and resort code are non-null. Reservations linked to an
        // account are left out of this body.
        final StringBuilder reservs = new StringBuilder();
        boolean isAnyReservation = false;
        for (Reservation reservation : aReservs) {
        	
        	ALog.d(reservation.userAccount +":" +   reservation.confirmationNo +" : " + reservation.lastName);
        	// Both null and the empty string count as having no account.
        	if (reservation.userAccount == null || reservation.userAccount.equals("")) {
				reservs.append("<Request>");
	            if (reservation.lastName != null)  {
	            	ALog.d("ADDING LASTNAME: "+reservation.lastName);
	            	reservs.append("<LastName>");
	            	// Last name and confirmation number go through removeNonSupportedChars, but
	            	// the resort code is appended as it is.
	            	reservs.append(Utilities.removeNonSupportedChars(reservation.lastName));
	            	reservs.append("</LastName>");
	            }
	            if (reservation.confirmationNo != null) {
	            	ALog.d("ADDING confirmationNO: "+reservation.confirmationNo);
	            	reservs.append("<ConfirmationNumber>");
	            	reservs.append(Utilities.removeNonSupportedChars(reservation.confirmationNo));
	            	reservs.append("</ConfirmationNumber>");
	            }
	            if (reservation.resortCode != null) {
	            	reservs.append("<Resort>");
	            	reservs.append(reservation.resortCode);
	            	reservs.append("</Resort>");
	            }
	            reservs.append("</Request>");
			}
            // This is set for every reservation, including those skipped above. Any non-empty list
            // therefore sends a request, even one whose body has no Request element.
            isAnyReservation = true;
        }
        // Only an empty list ends here, and nothing is posted or reported to the listeners.
        if (!isAnyReservation) {
            Log.d("GetReservations", "No reservation");
            return;
        }
        // The inherited constructStructure wraps the collected Request elements into the full
        // request text.
        StringBuilder sb = constructStructure(aContext, reservs, null);
        Log.d("GetReservations", sb.toString());
        // A Handler made with the no-argument constructor binds to the Looper of the calling
        // thread, so runNow must be called from a thread that has one, and the callbacks run on
        // that thread.
        HttpConnection c = new HttpConnection(new Handler() {
            @Override
            public void handleMessage(final Message aMsg) {
                // 2: response received, 1: HTTP error, 0: no content
                if (aMsg.what == 2) {
                    parse((String)aMsg.obj, aContext, aFromRemindService);
                }
                else if (aMsg.what == 1) {
                    Log.d("GetReservations", "HTTP error");
                    PersistedResorts
                            .triggerReservationsRefreshListeners(
                                    0,
                                    PersistedResorts.getCurrent(aContext));
                    // The count drops even when the caller is the update service, which never
                    // retries.
                    retryingCount--;
                    // Calls flagged as coming from the update reservation service get no retry,
                    // only the status 0 report above.
                    if (retryingCount > 0 && !aFromUpdateReservationService) {
                        // retry after a delay
                        Handler timerHandler = new Handler(
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(
                                            final Message aMsg) {
                                        // Retries always pass false as the reminder-service flag,
                                        // so a reply to a retried request is parsed as if it did
                                        // not come from the reminder service.
                                        runNow(aReservs, aContext,
                                                aFromUpdateReservationService, false);
                                        return true;
                                    }
                                });
                        // sendMessageDelayed returns false when the message cannot be queued, for
                        // example while the Looper is quitting. In that case the retry runs at
                        // once instead of after 3000 ms.
                        if (!timerHandler.sendMessageDelayed(Message
                                .obtain(timerHandler), 3000)) {
                            runNow(aReservs, aContext,
                                    aFromUpdateReservationService, false);
                        }
                    }
                }
                else if (aMsg.what == 0) {
                    // A reply with no content is reported with status 2 and nothing is parsed.
                    PersistedResorts
                            .triggerReservationsRefreshListeners(
                                    2,
                                    PersistedResorts.getCurrent(aContext));
                }
            }
        });
        c
                .post(HttpConnection.getUrl("getreservations", true), sb
                        .toString(),
                        "http://booking.example/m/GetReservations");
        // Reported right after post is called, before any reply is handled.
        PersistedResorts.triggerReservationsRefreshListeners(
                1, PersistedResorts
                        .getCurrent(aContext));
    }

    @Override
    public String getServiceName() {
        return ("GetReservationsRequest");
    }

    /**
     * run.
     * 
     * @param aContext
     *            Context
     */
    public static GetReservations run(boolean aFromUpdateReservationService, final Context aContext) {

        // Works on a copy of the persisted list, so the request sees a fixed set of reservations.
        ArrayList<Reservation> reservs = new ArrayList<Reservation>();
        PersistedResorts resorts = PersistedResorts.getCurrent(aContext);

        if (resorts.reservations != null) {
            reservs.addAll(resorts.reservations);
        }

        // Returns null when nothing is stored. Otherwise it returns the instance, so the caller
        // can later call setActive(false) to stop the result from being saved.
        if (reservs.size() == 0) {
            // no reservations could be found neither in prefs
            return null;
        }

        GetReservations gr = new GetReservations();
        gr.runNow(reservs, aContext, aFromUpdateReservationService, false);
        return gr;
    }

    /**
     * run and add a reservation to the request.
     * @param aLastName last name.
     * @param aConfirmationNO confirmation number.
     * @param aContext context.
     */
    public static void runAndAdd(final String aLastName, final String aConfirmationNO,
            final Context aContext, boolean aFromRemindService) {
        // get current reservation list
        ArrayList<Reservation> reservs = new ArrayList<Reservation>();
        // The new reservation is added to a copy of the stored list, not to the persisted list
        // itself.
        PersistedResorts resorts = PersistedResorts.getCurrent(aContext);
        if (resorts.reservations != null) {
            reservs.addAll(resorts.reservations);
        }
		String account = LouvreSharedPreferences
				.getStringPreference(aContext,
						Parameters.ACCOUNT_EMAIL, "");
        SearchCriteria crit = SearchCriteria.getCurrent(aContext);
        // Stays 0 when the search criteria hold no reservation data.
        long helhoNameId = 0;
        if (crit.reservationData != null) {
        	helhoNameId = crit.reservationData.helhoNameId;
		}
        // add the given reservation if needed
        
        if (aLastName != null && aConfirmationNO != null) {
        	ALog.i("GETRESERVATION", "LastName: " + aLastName + ", confirmationNo: " + aConfirmationNO);
        	Reservation reservation = new Reservation();
        	reservation.lastName = aLastName;
        	reservation.confirmationNo = aConfirmationNO;
        	// The account is attached only when there is no helhoNameId, an account email is
        	// stored, and the call does not come from the reminder service. runNow leaves
        	// account-linked reservations out of the body, so such a reservation is not sent.
        	if (helhoNameId == 0 && !account.equals("") && !aFromRemindService) {
				reservation.userAccount = account;
			}
            reservs.add(reservation);
        }

        GetReservations gr = new GetReservations();
        // This instance is not returned, so its isActive stays true and its result is always
        // saved.
        gr.runNow(reservs, aContext, false, aFromRemindService);
    }

    /**
     * parse.
     * 
     * @param aXML
     *            String
     * @param aContext
     *            Context
     */
    private void parse(final String aXML, final Context aContext, boolean aFromRemindService) {
    	ReservationsXmlParser parser = new ReservationsXmlParser();

    	PersistedResorts resorts = PersistedResorts.getCurrent(aContext);
    	
    	ALog.i("GETRESERVATION", "DATA RECEIVED: " + aXML);
    	
		// A null reply skips the SAX parse, and the code below then reads whatever lists the
		// parser holds without parsing.
		if (aXML != null) {
			Log.d("GetReservationsXml", "getreservationxml" + aXML);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				InputSource is = new InputSource(new StringReader(aXML));
				xr.parse(is);
			} catch (Exception e) {
				PersistedResorts.triggerReservationsRefreshListeners(
						0, resorts);
				Log.e("Xml", e.getClass().getName());
				return;
			}
		}
    	if (parser.resorts != null && parser.resorts.size() > 0) {
    		for (Resort resort : parser.resorts) {
    			// Returned resort infos are merged into the stored resorts before the reservations
    			// are handled.
    			resorts.updateOrAddResortInfos(resort);
    		}
    	}
		if (parser.reservations != null) {
			for (Reservation reservation : parser.reservations) {
				boolean foundReservation = false;
				// Stored entries match on last name and confirmation number, both compared
				// ignoring case. The loop does not stop at a match, so every stored duplicate of
				// that pair is replaced and its reminder reset.
				for (int i = 0; i < resorts.reservations.size(); i++) {
					if (reservation.lastName
							.equalsIgnoreCase(resorts.reservations.get(i).lastName)
							&& reservation.confirmationNo
									.equalsIgnoreCase(resorts.reservations.get(i).confirmationNo)) {
						// The stored account link is carried over to the fresh copy, since the
						// reply does not supply one.
						if (resorts.reservations.get(i).userAccount != null) {
							reservation.userAccount = resorts.reservations.get(i).userAccount;
						} 
						// Removing and inserting at the same index keeps the reservation's
						// position in the list.
						resorts.reservations.remove(i);
						resorts.reservations.add(i, reservation);

						
						// Long.parseLong requires the confirmation number to be numeric text, and
						// any exception here is outside the try block. The old reminder is always
						// removed and recreated only if the booking is not cancelled and its alarm
						// time has not passed.
						ReminderManager.getInstance(aContext).removeReminderByNameId(
								ReminderManager.BOOKING_REMINDER_ALARM,
								Long.parseLong(reservation.confirmationNo));
						ALog.e("Reminder deleted: " + reservation.confirmationNo);
						if (reservation.cancellationNumber == null && !checkIfTimeForAlarmHasPass(reservation)) {
							ReminderManager.getInstance(aContext)
									.createReminder(
											ReminderManager.BOOKING_REMINDER_ALARM,
											Long.parseLong(reservation.confirmationNo),
											reservation.arrival);
							ALog.e("Reminder refreshed: " + reservation.confirmationNo);
						} else {
							ALog.e("Reminder not: " + reservation.confirmationNo);
						}
						
						foundReservation = true;
					}
				}

				// A reservation not already stored is appended, and KioskManager is asked for its
				// site id by resort code.
				if (!foundReservation) {
					resorts.reservations.add(reservation);
					KioskManager.getInstance(aContext).getReservationSiteId(reservation.resortCode);
					if (reservation.cancellationNumber == null && !checkIfTimeForAlarmHasPass(reservation)) {
						ReminderManager.getInstance(aContext).createReminder(
								ReminderManager.BOOKING_REMINDER_ALARM,
								Long.parseLong(reservation.confirmationNo), reservation.arrival);
						ALog.e("Reminder refreshed !foundReservation: " + reservation.confirmationNo);
					}else {
						ALog.e("Reminder not !foundReservation: " + reservation.confirmationNo);
					}
				}
			}
		}

    	// reservations are only saved if the request is still valid
    	if (!isActive) {
			return;
		}

    	// The save happens before the refresh time is set, and the reservation listeners are told
    	// before the final status 0.
    	resorts.save(aContext);
    	resorts.lastReservationsRefresh = new Date();

    	PersistedResorts.triggerReservationsListeners(resorts);
    	PersistedResorts.triggerReservationsRefreshListeners(
    			0, resorts);
    }

	public boolean isActive() {
		return isActive;
	}
    
    public void setActive(boolean isActive) {
		this.isActive = isActive;
		}
    
    /**
     * The alarm moment is the day before arrival at GO_OFF_ALARM_TIME:GO_OFF_ALARM_TIME_MIN,
     * keeping the seconds and milliseconds of the arrival time. With arrival on the 15th and
     * values 18 and 0, the alarm is the 14th at 18:00, so at 19:00 on the 14th this returns true.
     */
    private boolean checkIfTimeForAlarmHasPass(Reservation r) {
    	Calendar now = Calendar.getInstance();
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(r.arrival);
    	cal.add(Calendar.DATE, -1);
    	cal.set(Calendar.HOUR_OF_DAY, Parameters.GO_OFF_ALARM_TIME);
    	cal.set(Calendar.MINUTE, Parameters.GO_OFF_ALARM_TIME_MIN);

    	ALog.e("Reminder calendar (account)" + cal.getTimeInMillis() + " : ");
    	
    	if (now.after(cal)) {
    		return true;
    	}
		return false;
    }

}
