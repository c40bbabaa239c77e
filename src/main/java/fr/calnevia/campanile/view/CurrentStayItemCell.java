/*
 * A list cell for one reservation that shows its computed departure date and time, the resort's
 * display name and a weather summary. init inflates the layout and caches the child views and the
 * context that refresh uses for resort lookups. refresh fills the date and name from the
 * reservation and the persisted resorts. setupForecast fills the icon and temperature range from
 * the first daily forecast entry, then hides the progress bar. disableForecast removes the whole
 * forecast area.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.api.APIForecastRequest;
import fr.calnevia.campanile.model.ForecastDto;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CurrentStayItemCell extends RelativeLayout {

	private TextView mReservationDate;
	private TextView mResortName;
	private RelativeLayout layoutForecast;

	/**
	 * Kept for the PersistedResorts lookups in refresh.
	 */
	private Context context;
	private ImageView iconWeater;
	private ProgressBar forecastProgressBar;

	public CurrentStayItemCell(Context context) {
		this(context, null);
	}

	public CurrentStayItemCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CurrentStayItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.item_current_stay, this, true);
		mReservationDate = (TextView) findViewById(R.id.ir_reservation_date_tv);
		mResortName = (TextView) findViewById(R.id.ir_resort_name_tv);
		layoutForecast = (RelativeLayout) findViewById(R.id.layout_forecast);
		iconWeater = (ImageView) findViewById(R.id.lbwf_iw_forecast);
		forecastProgressBar = (ProgressBar) findViewById(R.id.forecast_progress_bar);

	}

	/**
	 * The date label gets the departure from getDeparture, meaning arrival plus nights at the
	 * departure hour, not the arrival itself.
	 */
	public void refresh(Reservation myReservation, int position) {

		// Gives day, full month name and year, then a 12-hour time with an AM/PM marker, using
		// java.util.Locale's default rather than the app's user locale.
		String pattern = "dd MMMM yyyy, hh:mm a";
		SimpleDateFormat dateFormatDeparture = new SimpleDateFormat(pattern, Locale.getDefault());

		String date_arrival = dateFormatDeparture
				.format(getDeparture(myReservation.arrival, myReservation.nights).getTime());
		ALog.i(getClass(), "DateArival: " + date_arrival);
		mReservationDate.setText(date_arrival);

		ALog.i(getClass(), "ResortName: "
				+ PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).fullName());

		// Prefers a non-blank fullName and falls back to a non-blank name. If both are null or
		// whitespace, the label keeps whatever text it had before, which matters when cells are
		// reused.
		if (PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).fullName() != null
				&& PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).fullName()
						.trim().length() > 0) {
			mResortName.setText(PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode)
					.fullName());
		} else if (PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).name != null
				&& PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).name
						.trim().length() > 0) {
			mResortName.setText(PersistedResorts.getCurrent(context).getResortWithCode(myReservation.resortCode).name);
		}

		ALog.i(getClass(), "ConfirmationNo: " + myReservation.confirmationNo);
		ALog.i(getClass(), "DisplayedConfirmationNo: " + myReservation.displayedConfirmationNumber);
		ALog.i(getClass(), "CancelationNUmber: " + myReservation.cancellationNumber);
	}

	/**
	 * Temperatures are rounded with Math.round, so a minimum of 12.4 and a maximum of 18.6 show as
	 * "12° - 19°".
	 */
	public void setupForecast(ForecastDto forecast) {

		// Only the first daily entry is used. With a null icon, nothing here changes: the
		// temperature stays as it was and the progress bar stays visible.
		if (forecast.getDaily().getData().get(0).getIcon() != null) {
			iconWeater.setVisibility(View.VISIBLE);
			// Matches the icon string against the toString of each APIForecastRequest constant. A
			// value that matches none hides the icon, but the temperature is still set.
			if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.clearDay.toString())) {
				iconWeater.setImageResource(R.drawable.clearday);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.clearNight.toString())) {
				iconWeater.setImageResource(R.drawable.ic_clear_night);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.fog.toString())) {
				iconWeater.setImageResource(R.drawable.fog);
			} else if (forecast.getDaily().getData().get(0).getIcon()
					.equals(APIForecastRequest.partlycloudyday.toString())) {
				iconWeater.setImageResource(R.drawable.partlycloudyday);
			} else if (forecast.getDaily().getData().get(0).getIcon()
					.equals(APIForecastRequest.partlycloudynight.toString())) {
				iconWeater.setImageResource(R.drawable.partlycloudynight);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.rain.toString())) {
				iconWeater.setImageResource(R.drawable.rain);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.sleet.toString())) {
				iconWeater.setImageResource(R.drawable.sleet);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.snow.toString())) {
				iconWeater.setImageResource(R.drawable.snow);
			} else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.wind.toString())) {
				iconWeater.setImageResource(R.drawable.wind);
			}
			else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.cloudy.toString())) {
				iconWeater.setImageResource(R.drawable.cloudy);
			}
			else if (forecast.getDaily().getData().get(0).getIcon().equals(APIForecastRequest.ForecastTypes.thunderstorm.toString())) {
				iconWeater.setImageResource(R.drawable.thunderstorm);
			} else
				iconWeater.setVisibility(View.GONE);

			// set temperature
			((TextView) findViewById(R.id.lbwf_temperature)).setText(Math.round(forecast.getDaily().getData()
					.get(0).getTemperatureMin())
					+ "°"
					+ " - "
					+ Math.round(forecast.getDaily().getData().get(0).getTemperatureMax())
					+ "°");

			// hide progress bar of forecast data
			forecastProgressBar.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Adds nights to the arrival date and then overwrites only the hour with
	 * Parameters.DEPARTURE_TIME, so minutes and seconds are carried over from the arrival.
	 */
	private Calendar getDeparture(Date dateArrival, int nights) {
		Calendar departure = Calendar.getInstance();
		departure.setTime(dateArrival);
		departure.add(Calendar.DATE, nights);
		departure.set(Calendar.HOUR_OF_DAY, Parameters.DEPARTURE_TIME);
		return departure;
	}

	/**
	 * GONE rather than INVISIBLE, so the forecast area takes up no space in the cell.
	 */
	public void disableForecast() {
		layoutForecast.setVisibility(View.GONE);
	}
}
