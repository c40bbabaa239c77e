/*
 * A compound view that shows one stay date as a two-digit day, an uppercased month name and an
 * uppercased weekday, all formatted in the user's locale. The styled attribute chooses whether the
 * cell shows the arrival or the departure. The constructor reads that attribute before calling
 * init, because init picks the date from it. init takes the current search criteria once and keeps
 * that reference, and refreshDates later redraws from the same object. init derives the departure
 * as arrival plus nights, while refreshDates reads the criteria's departure field directly.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarCell extends RelativeLayout {

	private TextView textViewDayNumber;

	private TextView textViewMonth;

	private TextView textViewDay;

	private Type type;

	private Calendar cal;
	
	private SearchCriteria searchCriteria;

	private enum Type {
		ARRIVAL(R.string.Arrival), DEPARTURE(R.string.departure);

		final int title;

		private Type(int t) {
			title = t;
		}
	}

	public CalendarCell(Context context) {
		this(context, null);
	}

	public CalendarCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarCell, 0, defStyle);

		// first attribute of the CalendarCell styleable: 0 = arrival, 1 = departure
		int type = a.getInt(0, 0);

		ALog.i(getClass(), "Init with type: " + type);
		// Any value other than 0 or 1 leaves type null, and init and refreshDates then fall into
		// their departure branch.
		switch (type) {
		case 0:
			this.type = Type.ARRIVAL;
			break;
		case 1:
			this.type = Type.DEPARTURE;
			break;
		}
		a.recycle();

		// This must run after type is set, since init chooses which date to show from it.
		init(context);
	}

	private void init(Context context) {

		RelativeLayout calendarCellView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.screen_search_calendar, this, true);

		// refreshDates reads this same reference and does not call getCurrent again.
		searchCriteria = SearchCriteria.getCurrent(context);

		cal = Calendar.getInstance();
		textViewDayNumber = (TextView) findViewById(R.id.tv_day_number);
		textViewMonth = (TextView) findViewById(R.id.tv_month);
		textViewDay = (TextView) findViewById(R.id.tv_day);
		if (type == Type.ARRIVAL) {
			ALog.i(getClass(), "Arrival: " + Locale.formatLongDate(searchCriteria.arrival, context));
			cal.setTime(searchCriteria.arrival);
		} else {
			ALog.i(getClass(), "Departure: " + Locale.formatLongDate(searchCriteria.departure, context));

			// Calendar.add rolls over month ends, so an arrival on 30 January with 3 nights gives
			// 2 February.
			Calendar departure = Calendar.getInstance();
			departure.setTime(searchCriteria.arrival);
			departure.add(Calendar.DATE, searchCriteria.nights);
			cal.setTime(departure.getTime());
		}

		// "dd" pads to two digits (5 shows as 05), while MMMM and EEEE give full names that are
		// uppercased in the default locale.
		textViewDayNumber.setText(new SimpleDateFormat("dd", Locale.getUserLocale(context)).format(cal
				.getTime()));
		textViewMonth.setText(new SimpleDateFormat("MMMM", Locale.getUserLocale(context)).format(
				cal.getTime()).toUpperCase());
		textViewDay.setText(new SimpleDateFormat("EEEE", Locale.getUserLocale(context)).format(
				cal.getTime()).toUpperCase());

	}

	/**
	 * Redraws the three labels from searchCriteria, as the current arrival or departure, without
	 * inflating the layout again.
	 */
	public void refreshDates() {
		if (type == Type.ARRIVAL) {
			cal.setTime(searchCriteria.arrival);
		} else {

			cal.setTime(searchCriteria.departure);
		}

		textViewDayNumber.setText(new SimpleDateFormat("dd", Locale.getUserLocale(getContext())).format(cal
				.getTime()));
		textViewMonth.setText(new SimpleDateFormat("MMMM", Locale.getUserLocale(getContext())).format(
				cal.getTime()).toUpperCase());
		textViewDay.setText(new SimpleDateFormat("EEEE", Locale.getUserLocale(getContext())).format(
				cal.getTime()).toUpperCase());

	}
}
