package fr.calnevia.campanile.model;

import java.util.List;

/**
 * Weather forecast read by Gson: {"daily":{"data":[{"icon":..,"temperatureMin":..,"temperatureMax":..}]}}.
 */
public class ForecastDto {
	private DailyForecastData daily;

	public DailyForecastData getDaily() {
		return daily;
	}

	public static class DailyForecastData {
		private List<Data> data;

		public List<Data> getData() {
			return data;
		}

		/** One day; icon is one of the APIForecastRequest icon names. */
		public static class Data {
			private String icon;
			private double temperatureMin;
			private double temperatureMax;

			public String getIcon() {
				return icon;
			}

			public double getTemperatureMin() {
				return temperatureMin;
			}

			public double getTemperatureMax() {
				return temperatureMax;
			}
		}
	}
}
