/*
 * Lets the user pick an arrival and departure range in a calendar running from now to one year
 * ahead. When OK is pressed it writes the range and night count into the shared SearchCriteria.
 * onCreate seeds the calendar with the saved dates, replacing past ones. Each selection change
 * comes back through onDateRangeSelected, which rebuilds the summary line of dates and nights. OK
 * finishes with RESULT_OK, and back finishes without changing the criteria.
 */
package fr.calnevia.campanile.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.calendar.CalendarPickerView;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateSelectionActivity extends BaseActivity implements CalendarPickerView.OnDateRangeSelectedListener {

	private CalendarPickerView mCalendarPickerView;
	private TextView mRangeAndNightsInfoView;
	/**
	 * Built in onCreate from string-resource patterns in the user's locale. updateDateRangeData
	 * and setupWeekDaysTitles use them, so they must be assigned before either runs.
	 */
	private SimpleDateFormat dayMonthYearFormat;
	private SimpleDateFormat weekdayNameFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dayMonthYearFormat = new SimpleDateFormat(getString(R.string.date_name_format),Locale.getUserLocale(this));
		weekdayNameFormat = new SimpleDateFormat(getString(R.string.day_name_format), Locale.getUserLocale(this));
		SearchCriteria searchCriteria = SearchCriteria.getCurrent(this);
		setContentView(R.layout.screen_date_selection_fragment);

		AnalyticsManager.sendPage("Search.Calendar");

		// The calendar's last selectable date is one year from the current moment.
		Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

		setupActionBar(searchCriteria);

		mRangeAndNightsInfoView = (TextView) findViewById(R.id.sdsf_date_range_and_nights_info_tv);
		// Runs before the picker is initialised, so it passes null and reads the saved arrival,
		// departure and nights instead. Those saved dates are expected to be set.
		updateDateRangeData(null);
		mCalendarPickerView = (CalendarPickerView) findViewById(R.id.sdsf_calendar_cpv);
		mCalendarPickerView.setOnDateRangeSelectedListener(this);

		Calendar today = Calendar.getInstance();

		ArrayList<Date> selectedDates = new ArrayList<>();
		// A saved date earlier than the current instant is replaced: arrival by now, departure by
		// now plus one day. Example: arrival yesterday and departure in three days seeds now to
		// three days ahead; both stale seeds now to tomorrow.
		if (searchCriteria.arrival != null && !searchCriteria.arrival.before(today.getTime())) {
			selectedDates.add(searchCriteria.arrival);
		} else {
			selectedDates.add(today.getTime());
		}
		if (searchCriteria.departure != null && !searchCriteria.departure.before(today.getTime())) {
			selectedDates.add(searchCriteria.departure);
		} else {
			// today is moved forward here, so after this point it no longer holds the current day.
			today.add(Calendar.DAY_OF_MONTH, 1);
			selectedDates.add(today.getTime());
		}

		mCalendarPickerView.init(new Date(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSelectedDates(selectedDates);

		setupWeekDaysTitles();
	}
	
	/**
	 * Fills the seven header text views with weekday names, starting at the locale's first day of
	 * week. firstDayOfWeek + i can exceed SATURDAY (7), and the lenient Calendar rolls it into the
	 * next week. Example: with Monday (2) first, i=6 gives 8, which is Sunday. The layout must
	 * hold at least seven children.
	 */
	private void setupWeekDaysTitles() {
		Calendar cal = Calendar.getInstance(Locale.getUserLocale(this));
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		
		LinearLayout weekDaysLayout = (LinearLayout) findViewById(R.id.sdsf_week_days_ll);
		for (int i=0; i<7; i++) {			
			cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i);
			
			TextView weekDayTextView = (TextView) weekDaysLayout.getChildAt(i);
			String title = weekdayNameFormat.format(cal.getTime()).toUpperCase(Locale.getUserLocale(this));
			weekDayTextView.setText(title);
		}
	}
	
	private void setupActionBar(final SearchCriteria searchCriteria) {
		ActionBar actionBar = getSupportActionBar();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.header_title_button, null);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		((TextView) actionBarView.findViewById(R.id.htb_title_tv)).setText(R.string.choose_your_date);
		TextView okBtn = (TextView) actionBarView.findViewById(R.id.htb_action_tv);
		okBtn.setText(R.string.default_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                List<Date> selectedDates = mCalendarPickerView.getSelectedDates();
                if (selectedDates != null && selectedDates.size() > 0) {

					AnalyticsManager.sendAction("Search.Calendar", "Ok");

                    // A one-day selection is extended to the next day before the dates are read,
                    // so the stay is at least one night.
                    checkDates(selectedDates);

					Date arrivalDate = selectedDates.get(0);
					Date departureDate = selectedDates.get(selectedDates.size() - 1);

                    searchCriteria.arrival = arrivalDate;
                    searchCriteria.departure = departureDate;
                    // Nights is the list size minus one, which counts one entry per day of the
                    // range. Example: the 3rd through the 6th gives four dates and 3 nights, and a
                    // single date extended by checkDates gives 2 dates and 1 night.
                    searchCriteria.nights = selectedDates.size() -1;

					String arrivalSubstring = Locale.formatLongDate(searchCriteria.arrival, DateSelectionActivity.this);
					ALog.i(DateSelectionActivity.class,"SearchCriteria.arrival="+arrivalSubstring);

					String departureSubstring = Locale.formatLongDate(searchCriteria.departure, DateSelectionActivity.this);
					ALog.i(DateSelectionActivity.class,"SearchCriteria.departure="+departureSubstring);

					String nightsSubstring = String.valueOf(searchCriteria.nights);
					ALog.i(DateSelectionActivity.class,"SearchCriteria.nights="+nightsSubstring);

                    setResult(RESULT_OK);
                    finish();
                }
			}
		});
		RelativeLayout backBtn = (RelativeLayout) actionBarView.findViewById(R.id.backButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AnalyticsManager.sendAction("Search.Calendar", "Back");

                finish();
			}
		});
        actionBar.setCustomView(actionBarView);
	}
	
	/**
	 * Builds "from <arrival> to <departure>" followed by a second line with the night count, each
	 * date in bold. With null dates it falls back to the saved criteria.
	 */
	private void updateDateRangeData(List<Date> dates) {
		int numberOfNights = 0;
		Date arrivalDate = null;
		Date departureDate = null;
		
		if (dates != null) {
			numberOfNights = dates.size()-1;
			arrivalDate = dates.get(0);
			departureDate = dates.get(dates.size()-1);			
		} else {
			SearchCriteria searchCriteria = SearchCriteria.getCurrent(this);
			numberOfNights = searchCriteria.nights;
			arrivalDate = searchCriteria.arrival;
			departureDate = searchCriteria.departure;
		}
		
		String arrivalString = dayMonthYearFormat.format(arrivalDate);
		SpannableStringBuilder arrivalStringBuilder = new SpannableStringBuilder(arrivalString);
		arrivalStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, arrivalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String departureString = dayMonthYearFormat.format(departureDate); 
		SpannableStringBuilder departureStringBuilder = new SpannableStringBuilder(departureString);
		departureStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, departureString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String nightsString = getResources().getQuantityString(R.plurals.numberOfNights, numberOfNights, numberOfNights);
		nightsString = "\n" + nightsString;
		SpannableStringBuilder nightsStringBuilder = new SpannableStringBuilder(nightsString);
		// The bold span starts at 1 to skip the leading newline and ends at the first space. With
		// a plural text such as "\n3 nights", only "3" is bold.
		nightsStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 1, nightsString.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mRangeAndNightsInfoView.setText(getString(R.string.from));
		mRangeAndNightsInfoView.append(arrivalStringBuilder);
		mRangeAndNightsInfoView.append(getString(R.string.to));
		mRangeAndNightsInfoView.append(departureStringBuilder);
		mRangeAndNightsInfoView.append(nightsStringBuilder);
	}
	
	/**
	 * Changes the given list in place: when the first and last dates are equal, it appends the
	 * following day. Expects a non-empty list.
	 */
	private void checkDates(List<Date> dates) {
		if (dates.get(0).equals(dates.get(dates.size() - 1))) {
			Calendar additionalDay = Calendar.getInstance();
			additionalDay.setTime(dates.get(0));
			additionalDay.add(Calendar.DAY_OF_MONTH, 1);
			dates.add(additionalDay.getTime());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			AnalyticsManager.sendAction("Search.Calendar", "Back");

			// The home button reports RESULT_CANCELED explicitly, while the custom back button
			// leaves the result unset.
			setResult(RESULT_CANCELED);
			finish();
		}
		return true;
	}
	
	@Override
	public void onDateRangeSelected(boolean isSelectionValid) {
		if (!isSelectionValid) {
			Toast.makeText(this, R.string.max_nights_per_booking, Toast.LENGTH_LONG).show();
		}
		updateDateRangeData(mCalendarPickerView.getSelectedDates());
	}

}
