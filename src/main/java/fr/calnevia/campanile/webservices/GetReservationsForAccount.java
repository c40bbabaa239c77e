/*
 * Fetches the reservations linked to the signed-in account by sending the stored email and
 * password, then merges the reply into the persisted resort data. As it merges, it tags each
 * reservation with the account and rebuilds its booking reminder. The Handler callback reads the
 * message code: 2 parses the reply only while signed in, 1 reports an error and retries up to the
 * counter after a delay, and 0 reports status 2. Refresh listeners get status 1 when a request is
 * posted and 0 when it ends. parse checks isActive on entry and, with the sign-in state, again
 * before saving.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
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

public final class GetReservationsForAccount extends Webservice {

	/**
	 * Names of the XML elements that carry the credentials in the request body.
	 */
	private static final String API_LOGIN = "Login";
	private static final String API_PASSWORD = "Password";

	
	/**
	 * Shared by all retries on this instance. Starting at 10 allows at most 9 retries after
	 * repeated HTTP errors.
	 */
	private int retryingCount = 10;
    private boolean isActive = true;

   
	
	
	/**
	 * An empty or missing email or password leaves out its element, so with no stored credentials
	 * the body is empty.
	 */
	private StringBuilder createRequest(final Context aContext) {
		StringBuilder sb = new StringBuilder();
		
		String account = LouvreSharedPreferences.getStringPreference(aContext,
				Parameters.ACCOUNT_EMAIL, "");
		String password = LouvreSharedPreferences.getStringPreference(aContext,
				Parameters.ACCOUNT_PASSWORD, "");

		// values are escaped so they cannot break the XML request
		if (account != null && !account.equals("")) {
			sb.append("<"+API_LOGIN+">").append(TextUtils.htmlEncode(account)).append("</"+API_LOGIN+">");
		}
		if (password != null && !password.equals("")) {
			sb.append("<"+API_PASSWORD+">").append(TextUtils.htmlEncode(password)).append("</"+API_PASSWORD+">");
		}
		return sb;
	}
	
    public void runNow(final ArrayList<Reservation> aReservs, final Context aContext,
            final boolean aFromUpdateReservationService, final boolean aFromRemindService) {
        // The body comes only from the stored credentials and is rebuilt on each retry, so a retry
        // sends whatever credentials are stored at that moment.
        final StringBuilder reservNumbers = createRequest(aContext);
        
        StringBuilder sb = constructStructure(aContext, reservNumbers, null);

        // the request holds the account credentials, so it is not logged
        Log.d("GetReservationsForAccount", "sending request");
        HttpConnection c = new HttpConnection(new Handler() {
            @Override
            public void handleMessage(final Message aMsg) {
            	// 2: response received, 1: HTTP error, 0: no content
            	if (aMsg.what == 2) {  
            		// A reply that arrives after sign-out is dropped, with no status report.
            		if (CampanileApplication.getInstance().isSignedIn()) {
                        parse((String)aMsg.obj, aContext, aFromRemindService);
            		}   
                } else if (aMsg.what == 1) {
                    Log.d("GetReservations for account", "HTTP error");
                    PersistedResorts.triggerReservationsRefreshListeners(
                                    0,
                                    PersistedResorts.getCurrent(aContext));
                    // The count drops even for the update service, which never retries.
                    retryingCount--;
                    if (retryingCount > 0 && !aFromUpdateReservationService) {
                        // retry after a delay
                        Handler timerHandler = new Handler(
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(
                                            final Message aMsg) { 
                                        // Retries always pass false as the reminder-service flag.
                                        runNow(aReservs, aContext,
                                                aFromUpdateReservationService, false);
                                        return true;
                                    }
                                });
                        // If the delayed message cannot be queued, the retry runs at once.
                        if (!timerHandler.sendMessageDelayed(Message
                                .obtain(timerHandler), 3000)) {
                            runNow(aReservs, aContext,
                                    aFromUpdateReservationService, false);
                        }
                    }
                }
                else if (aMsg.what == 0) {
                    // A reply with no content is reported as status 2 and nothing is parsed.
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
        // Reported once post has been called, before any reply is handled.
        PersistedResorts.triggerReservationsRefreshListeners(
                1, PersistedResorts
                        .getCurrent(aContext));
    }

    @Override
    public String getServiceName() {
            return ("GetReservationsForAccountRequest");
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
    	// do not do anything when not active
    	if (!isActive) {
			return;
		}
    	
    	ReservationsXmlParser parser = new ReservationsXmlParser();

    	PersistedResorts resorts = PersistedResorts.getCurrent(aContext);

    	if (aXML != null) { 
    		try {
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			SAXParser sp = factory.newSAXParser();
    			XMLReader xr = sp.getXMLReader();
    			xr.setContentHandler(parser);
    			InputSource is = new InputSource(new StringReader(aXML));
    			// A null reply skips the parse, and the parser lists are read as they are.
    			xr.parse(is);
    		} catch (Exception e) {
    			// On a parse failure, status 0 is reported and nothing is merged.
    			PersistedResorts.triggerReservationsRefreshListeners(
    					0, resorts);
    			Log.e("Xml", e.getClass().getName());
    			return;
    		}
    	}
 
    	if (parser.resorts != null && parser.resorts.size() > 0) {
    		for (Resort resort : parser.resorts) {
    			resorts.updateOrAddResortInfos(resort);
    		}
    	}
    	
    	if (parser.reservations != null) { 
    		
    		for (Reservation reservation : parser.reservations) { 
    			ALog.e(" --------------------------------------------");	
    			// The email is read again for each reservation. If it is empty, parse returns
    			// partway through the loop, leaving the earlier merges only in memory, with no
    			// save and no status report.
    			String account = LouvreSharedPreferences
    					.getStringPreference(aContext,
    							Parameters.ACCOUNT_EMAIL, "");
    			if (account.equals("")) {
    				return;
    			} else {
    				boolean foundReservation = false;
    				// The account is set first, so a reservation that was not stored before is
    				// saved linked to the account.
    				reservation.userAccount = account;
    				for (int i = 0; i < resorts.reservations.size(); i++) { 
        				// Matching uses last name and confirmation number, both ignoring case, and
        				// every stored match is replaced.
        				if (reservation.lastName
        						.equalsIgnoreCase(resorts.reservations.get(i).lastName)
        						&& reservation.confirmationNo
        						.equalsIgnoreCase(resorts.reservations.get(i).confirmationNo)) {
        					// A matched entry takes the stored account, or null if the stored
        					// entry had none. A reservation first saved without an account
        					// therefore stays unlinked.
        					if (resorts.reservations.get(i).userAccount != null) { 
        						reservation.userAccount = resorts.reservations.get(i).userAccount;
        					} else {
        						reservation.userAccount = null;
        					}
        					resorts.reservations.remove(i);
        					resorts.reservations.add(i, reservation);
        					
        					// Long.parseLong requires a numeric confirmation number.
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
        						ALog.e("Reminder refreshed(account): " + reservation.confirmationNo);
        					} else {
        						ALog.e("Reminder not: " + reservation.confirmationNo);
        					}
            				foundReservation = true;
        				} 
        			} // for ends

        			if (!foundReservation) {
        				ALog.e("not found");
        				resorts.reservations.add(reservation); 
        				KioskManager.getInstance(aContext).getReservationSiteId(reservation.resortCode);
        				// The reminder is cleared for new entries too, so an existing alarm with
        				// this id is replaced rather than doubled.
        				ReminderManager.getInstance(aContext).removeReminderByNameId(ReminderManager.BOOKING_REMINDER_ALARM, Long.parseLong(reservation.confirmationNo));
        				// A new reminder is made only for uncancelled bookings whose alarm time is
        				// still ahead.
        				if (reservation.cancellationNumber == null && !checkIfTimeForAlarmHasPass(reservation)) {
        					ReminderManager.getInstance(aContext).createReminder(
        							ReminderManager.BOOKING_REMINDER_ALARM,
        							Long.parseLong(reservation.confirmationNo), reservation.arrival);
        					ALog.e("Reminder refreshed(account):!foundReservation " + reservation.confirmationNo);
        				} else {
        					ALog.e("Reminder not:!foundReservation " + reservation.confirmationNo);
        				}
        			}
    			} 
    		}// for ends
    	}
			
    	// Sign-in is checked again because the user may sign out while the reply is being handled.
    	// Either condition stops the save and the listener calls.
    	if (!CampanileApplication.getInstance().isSignedIn() || !isActive) {
			return;
    	}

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
     * Returns true once the current time is after the day before arrival at
     * GO_OFF_ALARM_TIME:GO_OFF_ALARM_TIME_MIN. For example, with values 9 and 30 and arrival on
     * the 20th, that moment is the 19th at 09:30.
     */
    private boolean checkIfTimeForAlarmHasPass(Reservation r) {
    	Calendar now = Calendar.getInstance();
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(r.arrival);
    	cal.add(Calendar.DATE, -1);
    	cal.set(Calendar.HOUR_OF_DAY, Parameters.GO_OFF_ALARM_TIME);
    	cal.set(Calendar.MINUTE, Parameters.GO_OFF_ALARM_TIME_MIN);
    	if (now.after(cal)) {
    		return true;
    	}
		return false;
    } 
}
