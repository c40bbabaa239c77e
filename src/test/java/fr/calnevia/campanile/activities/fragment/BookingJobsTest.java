/*
 * Exercises the bookings flows of HomeActivity against the test server. reserve books a room on
 * the server the way the app would and returns its confirmation number. openBookings rebuilds the
 * home, dismisses the start-up alert and opens My bookings, and addBooking imports a booking
 * through the add dialog. Tests wait for visible text with settle and shows, and check side
 * effects on the server's room counts and booking state. Reminders are checked through the shadow
 * alarm and notification managers. Every home() call replaces the activity field with a new
 * activity, so views must be looked up again after it.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.fragment.account.SignInFragment;
import fr.calnevia.campanile.reminder.ReminderManager;
import fr.calnevia.campanile.utils.KioskManager;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import start.Screen;
import start.WatchStart;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My bookings, importing, details, cancelling, reminders and the kiosk. */
public class BookingJobsTest extends AppTestCase {

    /**
     * HOTEL is the hotel code used by every reservation here, and NAME is the hotel name the
     * screens must show for it.
     */
    static final String HOTEL = "JJLKX", NAME = "London King's Cross";
    HomeActivity activity;

    // ---- List and refresh my bookings: the stored ones and the account's, a row opening its details
    @Test
    public void listsStoredAndAccountBookingsAndOpensOne() throws Exception {
        // Two bookings: stored is only imported by name and number, while mine is made with the
        // account and should be listed once signed in.
        String stored = reserve(LocalDate.now().plusDays(5), false), mine = reserve(LocalDate.now().plusDays(4), true);
        openBookings();
        addBooking("Dupont", stored);
        assertTrue(settle(shows(activity.getString(R.string.addBookingAdded))));
        signIn();
        // Signing in does not refresh a list already shown, so the home is rebuilt to load the
        // account's bookings as well.
        openBookings();
        assertTrue(settle(shows(mine)));
        assertTrue(texts().contains(stored));
        ListView list = (ListView) activity.findViewById(R.id.sbhf_result_lv);
        // Position 1 is the second row. performItemClick takes the row view, its position and its
        // id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(settle(shows(activity.getString(R.string.check_in_from))));
        assertTrue(texts().contains(NAME));
    }

    // ---- Import an existing booking by name and number
    @Test
    public void importsABookingByNameAndNumber() throws Exception {
        String conf = reserve(LocalDate.now().plusDays(6), false);
        openBookings();
        addBooking("Dupont", conf);
        assertTrue(settle(shows(activity.getString(R.string.addBookingAdded))));
        assertTrue(texts().contains(conf));
        assertTrue(texts().contains(NAME));
    }

    @Test
    public void importAsksForBothFields() throws Exception {
        openBookings();
        // A single space as the number counts as empty. The message is read without waiting, so
        // the refusal must come at once.
        addBooking("Dupont", " ");
        assertTrue(texts().contains(activity.getString(R.string.addBookingFill)));
    }

    @Test
    public void importOfAnUnknownPairSaysInvalidData() throws Exception {
        String conf = reserve(LocalDate.now().plusDays(6), false);
        openBookings();
        // A valid confirmation number paired with another last name, which the server rejects.
        addBooking("Martin", conf);
        assertTrue(settle(shows(activity.getString(R.string.data_invalid))));
    }

    // ---- View a booking's details and its actions
    @Test
    public void showsDetailsAndTheirActions() throws Exception {
        String conf = importAndOpenDetails(LocalDate.now().plusDays(7));
        String shown = texts();
        assertTrue(shown.contains(conf));
        assertTrue(shown.contains(NAME));
        activity.findViewById(R.id.br_call_resort_btn).performClick();
        // The call button starts a dial intent, and only its action is checked.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.br_resort_view_hotel_tv).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realTabContent) instanceof ResortFragment);
    }

    // ---- Cancel a booking
    @Test
    public void cancelsABookingAndFreesTheRoom() throws Exception {
        LocalDate arrival = LocalDate.now().plusDays(8);
        // DBL rooms left for that night before booking. The booking takes one, and the
        // cancellation must give it back.
        int free = server.roomsLeft(HOTEL, "DBL", arrival.toString());
        final String conf = importAndOpenDetails(arrival);
        assertEquals(free - 1, server.roomsLeft(HOTEL, "DBL", arrival.toString()));
        activity.findViewById(R.id.sbdf_cancel_booking_large_btn).performClick();
        idle();
        // The cancel button inside the confirmation dialog confirms the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dcb_cancel_btn).performClick();
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the server holds the booking as CANCELLED and the screen shows the
                // cancellation number the server issued.
                return "CANCELLED".equals(server.booking(conf).get("state")) && texts().contains(server.booking(conf).get("cancellationNumber"));
            }
        }));
        assertTrue(texts().contains(activity.getString(R.string.lay_cancelled)));
        assertEquals(free, server.roomsLeft(HOTEL, "DBL", arrival.toString()));
    }

    /** With the server down, both cancel paths end on the error message, with no spinner left and the reminder kept. */
    @Test
    public void cancelWithTheServerDownKeepsTheReminder() throws Exception {
        importAndOpenDetails(LocalDate.now().plusDays(8));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The alarm count before cancelling. A failed cancel must leave the reminder alarm in
        // place.
        int reminders = alarms.getScheduledAlarms().size();
        server.stop();
        activity.findViewById(R.id.sbdf_cancel_booking_large_btn).performClick();
        confirmCancelAndSeeTheNetworkError();
        assertEquals(reminders, alarms.getScheduledAlarms().size());
        openBookings();
        ListView list = (ListView) activity.findViewById(R.id.sbhf_result_lv);
        // A long press on the first row is the list's other route to cancelling, and the listener
        // is called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirmCancelAndSeeTheNetworkError();
        assertEquals(reminders, alarms.getScheduledAlarms().size());
    }

    private void confirmCancelAndSeeTheNetworkError() throws Exception {
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dcb_cancel_btn).performClick();
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                return Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.WebServiceNetworkFailure_Body));
            }
        }));
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressBarAnimationDialog && d.isShowing());
    }

    // ---- The reminder the day before arrival
    @Test
    public void remindsTheDayBeforeArrivalAndOpensTheBooking() throws Exception {
        LocalDate arrival = LocalDate.now().plusDays(9);
        String conf = reserve(arrival, false);
        openBookings();
        addBooking("Dupont", conf);
        assertTrue(settle(shows(activity.getString(R.string.addBookingAdded))));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.clear();
        // Calendar months are 0-based, hence the minus 1. The day before arrival at 15:15 is the
        // expected time. An arrival on the 1st gives day 0, which the lenient Calendar rolls back
        // to the last day of the previous month.
        when.set(arrival.getYear(), arrival.getMonthValue() - 1, arrival.getDayOfMonth() - 1, 15, 15);
        // The trigger time is cut down to whole minutes, so seconds and milliseconds do not affect
        // the comparison.
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs() / 60000 * 60000);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        View reminders = activity.findViewById(R.id.bookingRemindersSwitch);
        reminders.performClick();                           // the drawer switch on
        // Sending the alarm's PendingIntent plays the alarm going off. With the switch on, a
        // notification naming the hotel is posted.
        alarm.operation.send();
        idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains(NAME));
        // Clearing the notifications means the next check sees only what the second firing posts.
        nm.cancelAll();
        reminders.performClick();                           // and off again
        alarm.operation.send();
        idle();
        assertEquals(0, shadowOf(nm).size());

        // The notification's tap starts an activity from the app context. The home is rebuilt from
        // that intent and, once past the start-up alert, must show this booking's details.
        n.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        activity = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
        pick(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(settle(shows(activity.getString(R.string.check_in_from))));
        assertTrue(texts().contains(conf));
    }

    // ---- The hotel kiosk for a current stay
    @Test
    public void opensTheKioskForTheCurrentStay() throws Exception {
        // The hotel's today: the phone's (Paris) today or, before 1:00, yesterday, so the stay is
        // current on the phone at any hour (its kiosk window opens at 00:01 on the arrival day).
        reserve(LocalDate.now(ZoneId.of("Europe/London")), true);
        signIn();
        openBookings();
        // The result is not asserted, because this only waits for the list to load.
        settle(shows(NAME));
        activity.findViewById(R.id.myKioskItem).performClick();
        assertTrue(settle(shows(activity.getString(R.string.kiosk_alert_success_message))));
        WebView web = (WebView) activity.findViewById(R.id.swvf_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.contains("site=2102"));
        // The loaded URL is fetched directly, so the server must answer it with 200.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void kioskAsksToSignIn() throws Exception {
        // Without signing in, the kiosk item must open the sign-in screen.
        home();
        activity.findViewById(R.id.myKioskItem).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realTabContent) instanceof SignInFragment);
    }

    @Test
    public void kioskWithoutCurrentStayIsNotAvailable() throws Exception {
        // Signed in with no reservation made in this test, so there is no current stay.
        signIn();
        home();
        activity.findViewById(R.id.myKioskItem).performClick();
        assertTrue(settle(shows(activity.getString(R.string.kiosk_not_available_for_date))));
    }

    // ---- helpers

    /** A booking made on the stand-in the way the app makes one: search, reserve begin, continue. */
    String reserve(LocalDate arrival, boolean withAccount) throws Exception {
        return WatchStart.bookAtStandIn(app(), "London", HOTEL, arrival, withAccount);
    }

    void home() throws Exception {
        // Built without an intent, so this is a plain start of the home.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Dismisses the start-up alert with its negative button before anything else is clicked.
        pick(AlertDialog.BUTTON_NEGATIVE);
        idle();
    }

    static void pick(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work posted by the click before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openBookings() throws Exception {
        home();
        activity.findViewById(R.id.myBookingsItem).performClick();
        idle();
    }

    void addBooking(String lastName, String conf) throws Exception {
        activity.getAddBookingBtn().performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.sshf_last_name_edit)).setText(lastName);
        ((EditText) d.findViewById(R.id.sshf_confirmation_num_edit)).setText(conf);
        // The OK click sends the import. Callers wait on the visible result, because the reply is
        // asynchronous.
        d.findViewById(R.id.sshf_ok).performClick();
        idle();
    }

    String importAndOpenDetails(LocalDate arrival) throws Exception {
        String conf = reserve(arrival, false);
        openBookings();
        addBooking("Dupont", conf);
        assertTrue(settle(shows(activity.getString(R.string.addBookingAdded))));
        // Dismisses the success dialog so that the list row can take the click.
        ShadowDialog.getLatestDialog().dismiss();
        ListView list = (ListView) activity.findViewById(R.id.sbhf_result_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(shows(activity.getString(R.string.check_in_from)));
        return conf;
    }

    static void signIn() {
        // Signs the app in directly through the application object, without the sign-in screen.
        CampanileApplication.getInstance().singIn("jean.dupont@example.com", "Secret123", "Jean", "Dupont", "0601020304", 0);
    }

    static void idle() throws Exception {
        // A fixed settle, used after clicks that post work but have no text to wait for.
        Screen.settle(300);
    }

    String texts() {
        return Screen.texts(activity);
    }

    /**
     * Builds a condition for settle that is true once the activity's visible text contains the
     * given text. It reads the activity field at each call, so it follows a rebuilt home.
     */
    Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts().contains(text);
            }
        };
    }
}
