/*
 * Tests the stay-date calendar opened from the search home's arrival field. openCalendar keeps the
 * home and its start request so that ok can click the calendar's action and then deliver RESULT_OK
 * to the home by hand. Days are addressed as offsets from today at local midnight through day.
 * cell walks the view tree depth-first to find the DayView whose DayDescriptor tag matches that
 * date. The @After hook clears stored criteria so dates chosen here do not carry into other tests.
 */
package fr.calnevia.campanile.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.calendar.DayDescriptor;
import fr.calnevia.campanile.calendar.DayView;
import fr.calnevia.campanile.model.SearchCriteria;
import start.Screen;
import support.AppTestCase;

import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.forgetCriteria;
import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.openHome;
import static fr.calnevia.campanile.activities.fragment.SearchJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stay dates, chosen in DateSelectionActivity's calendar from the search home. */
public class SearchDatesTest extends AppTestCase {

    @After
    public void forget() throws Exception {
        forgetCriteria();
    }

    HomeActivity home;
    Intent request;

    private DateSelectionActivity openCalendar() throws Exception {
        home = openHome();
        home.findViewById(R.id.sshf_arrival_hc).performClick();
        request = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DateSelectionActivity.class, request).setup().get();
    }

    /**
     * Returns midnight of the day fromToday days away in the default time zone: day(0) is today at
     * 00:00:00.000 and day(-1) is yesterday at midnight. Every field below the day is zeroed
     * because DayDescriptor dates are compared with equals.
     */
    private static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The calendar's cell of that day (of its own month), or null. */
    private static DayView cell(View view, Date date) {
        // A cell showing an adjacent month's day is skipped for today and future dates, so a date
        // resolves to its own month's cell. A past date is accepted in any cell, since yesterday
        // may appear only as a leading day of the first month shown.
        if (view instanceof DayView && view.getTag() instanceof DayDescriptor) {
            DayDescriptor d = (DayDescriptor) view.getTag();
            return d.getDate().equals(date) && (d.isCurrentMonth() || date.before(day(0))) ? (DayView) view : null;
        }
        // Children are searched in order, and the first match found is returned.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DayView found = cell(((ViewGroup) view).getChildAt(i), date);
                if (found != null) return found;
            }
        return null;
    }

    private static void tap(Activity calendar, int fromToday) {
        // Throws NullPointerException when the day is not on screen, so tests tap only days
        // expected to be shown.
        cell(calendar.getWindow().getDecorView(), day(fromToday)).performClick();
    }

    private void ok(Activity calendar) {
        calendar.findViewById(R.id.htb_action_tv).performClick();
        // The action click only finishes the calendar. The home reads the new dates once this
        // result reaches it.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void twoNightsDoubleThePrices() throws Exception {
        DateSelectionActivity calendar = openCalendar();
        // Tomorrow, then three days out: a stay of two nights.
        tap(calendar, 1);
        tap(calendar, 3);
        ok(calendar);
        ((TextView) home.findViewById(R.id.sshf_location_edt)).setText("Paris");
        String results = search(home);
        // The message argument prints the whole result text when either expected price is missing.
        assertTrue(results, results.contains("105€40") && results.contains("148€00"));
    }

    @Test
    public void calendarRangeRules() throws Exception {
        DateSelectionActivity calendar = openCalendar();
        TextView info = (TextView) calendar.findViewById(R.id.sdsf_date_range_and_nights_info_tv);
        tap(calendar, 0);
        // Day 21 after today would make 21 nights, which is over the limit. A toast appears and
        // the info line stays at 0 nights.
        tap(calendar, 21);
        assertEquals(calendar.getString(R.string.max_nights_per_booking), ShadowToast.getTextOfLatestToast());
        assertTrue(info.getText().toString(), info.getText().toString().endsWith("0 nights"));
        // Yesterday is on screen, and refused, unless today opens the first week shown (the 1st of a month that starts a week).
        DayView past = cell(calendar.getWindow().getDecorView(), day(-1));
        // past is null when yesterday is not shown, and then this check is skipped.
        if (past != null) {
            String before = info.getText().toString();
            past.performClick();
            assertEquals(before, info.getText().toString());
        }
        ok(calendar);
        SearchCriteria criteria = SearchCriteria.getCurrent(home);
        // Confirming with only the arrival tapped gives today and one night.
        assertEquals(day(0), criteria.arrival);
        assertEquals(1, criteria.nights.intValue());
        // Date.getDate is the day of the month. The departure field's text must start with
        // tomorrow's day number and a line break.
        assertTrue(Screen.texts(home.findViewById(R.id.sshf_departure_hc)).startsWith(day(1).getDate() + "\n"));
    }

    /** One day chosen on the 25-hour day when Paris clocks go back: departure is the next day. */
    @Test
    public void oneDayWhenClocksGoBackLeavesTheNextDay() throws Exception {
        int d = 1;
        while (day(d + 1).getTime() - day(d).getTime() != 25 * 3600 * 1000L) d++;
        Calendar first = Calendar.getInstance(), change = Calendar.getInstance();
        change.setTime(day(d));
        // Counts the months from now to the change day. For example, now in June and the change in
        // October of the same year gives 4, which is that month's adapter position.
        int month = (change.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + change.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        DateSelectionActivity calendar = openCalendar();
        ListView months = (ListView) calendar.findViewById(R.id.sdsf_calendar_cpv);
        // The month view is built straight from the adapter, because the list lays out only its
        // visible rows.
        cell(months.getAdapter().getView(month, null, months), day(d)).performClick();
        ok(calendar);
        // On a 25-hour day, midnight plus 24 hours is 23:00 of the same day, so the test requires
        // the next day's midnight instead.
        assertEquals(day(d + 1), SearchCriteria.getCurrent(home).departure);
    }
}
