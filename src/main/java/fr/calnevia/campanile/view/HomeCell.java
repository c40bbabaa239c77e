/*
 * A home-screen cell that shows a large value above a caption taken from the current search
 * criteria: the arrival or departure day and month, or the number of adults or children. An XML
 * attribute chooses which of the four types the cell shows. The constructor reads that type, and
 * init inflates the layout, finds the two text views and fills them through refreshValues, which
 * callers can run again to redisplay the values.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 *		View for the items representing arrival and departure dates and the numbers of adults and children on the home screen.
 */
public class HomeCell extends LinearLayout {

	/**
	 * Different {@link Type}s cells can have.
	 */
	private enum Type {
		ARRIVAL(R.string.Arrival),
		DEPARTURE(R.string.departure),
		ADULTS(R.plurals.adults),
		CHILDREN(R.plurals.children);
		
		final int title;
		private Type(int title){
			this.title = title;
		}
	}
	
	/**
	 * Set once in the constructor from the styleable attribute; refreshValues switches on it every
	 * time it runs.
	 */
	private Type type;
	private SearchCriteria searchCriteria;
	private Calendar cal;
	
	private TextView textValue;
	private TextView textType;
	
	public HomeCell(Context context) {
		this(context, null);
	}

	public HomeCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Initializes the view.
	 * @param context the application context.
	 * @param attrs the attributes.
	 * @param defStyle the default style.
	 */
	public HomeCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeCell, 0, defStyle);
        
		// Index 0 is the first attribute of the HomeCell styleable; if it is absent, the default
		// is ARRIVAL's ordinal, 0, and the values 0 to 3 map to the types in declaration order.
		int res = a.getInt(0, Type.ARRIVAL.ordinal());
		ALog.i(getClass(), "Init with type: " + res);
		switch(res){
			case 0: type =  Type.ARRIVAL; break;
			case 1: type =  Type.DEPARTURE; break;
			case 2: type =  Type.ADULTS; break;
			case 3: type =  Type.CHILDREN; break;
		}
		
		// Released before init runs, since nothing more is read from the attributes.
		a.recycle();
		init(context);
	}
	
	/**
	 * Inflate the views and set the static values.
	 * @param context the application context.
	 */
	private void init(Context context){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.bg_home_cell_normal);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_home_cell, this, true);
		
		// Fetched once here, and every later refreshValues call reads this same object rather than
		// fetching it again.
		searchCriteria = SearchCriteria.getCurrent(context);
		// One Calendar is reused by every refresh to hold the date being formatted.
		cal = Calendar.getInstance();
		
		textValue = (TextView)findViewById(R.id.tv_cell_value);
		textType = (TextView)findViewById(R.id.tv_cell_type);
		// Must run after both text views are found, because it writes to them.
		refreshValues();
	}


	/**
	 * Refreshes the values of textViews.
	 */
	public void refreshValues(){
		switch(type){
			case ARRIVAL: 
				ALog.i(getClass(), "Arrival: " +  Locale.formatLongDate(searchCriteria.arrival,getContext()));
				cal.setTime(searchCriteria.arrival);
				// The value shows the day of the month as two digits, so the 5th shows "05", and
				// the caption shows the abbreviated month name in upper case, both in the user's
				// locale.
				textValue.setText(new SimpleDateFormat("dd", Locale.getUserLocale(getContext())).format(cal.getTime()));
				textType.setText(new SimpleDateFormat("MMM", Locale.getUserLocale(getContext())).format(cal.getTime()).toUpperCase());
				break;
			case DEPARTURE: 
				ALog.i(getClass(), "Departure: " +  Locale.formatLongDate(searchCriteria.departure,getContext()));
				cal.setTime(searchCriteria.departure);
				textValue.setText(new SimpleDateFormat("dd", Locale.getUserLocale(getContext())).format(cal.getTime()));
				textType.setText(new SimpleDateFormat("MMM", Locale.getUserLocale(getContext())).format(cal.getTime()).toUpperCase());
				break;
			case ADULTS: 
				textValue.setText(String.valueOf(searchCriteria.adults));
				// getQuantityString picks the plural form for the count, so for example 1 gives
				// the singular caption and 2 the plural one in English.
				textType.setText(getContext().getResources().getQuantityString(R.plurals.adults, searchCriteria.adults));
				break;
			case CHILDREN: 
				textValue.setText(String.valueOf(searchCriteria.children));
				textType.setText(getContext().getResources().getQuantityString(R.plurals.children, searchCriteria.children));
				break;
		}
	}
}
