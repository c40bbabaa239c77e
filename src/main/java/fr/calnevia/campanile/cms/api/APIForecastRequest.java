package fr.calnevia.campanile.cms.api;

import com.android.volley.Response;

import fr.calnevia.campanile.model.ForecastDto;

/**
 * Daily weather forecast at a place and time. The icon of a day is one of the names below.
 */
public class APIForecastRequest {
	// Icon names that are not Java identifiers.
	public static final String clearDay = "clear-day";
	public static final String clearNight = "clear-night";
	public static final String partlycloudyday = "partly-cloudy-day";
	public static final String partlycloudynight = "partly-cloudy-night";

	public enum ForecastTypes {
		rain, snow, sleet, wind, fog, cloudy, thunderstorm
	}

	private final API api;

	APIForecastRequest(API api) {
		this.api = api;
	}

	/** time is yyyy-MM-dd'T'HH:mm:ss, local time. */
	public void getForecast(Class<?> tag, Response.Listener<ForecastDto> listener, Response.ErrorListener errorListener, String lat, String lng, String time) {
		api.getJson("forecast?lat=" + lat + "&lng=" + lng + "&time=" + time, ForecastDto.class, listener, errorListener, tag);
	}
}
