package fr.calnevia.campanile.utils;

import android.content.Context;

import com.tallevik.campanile.common.model.Booking;
import com.tallevik.campanile.common.model.Feature;
import com.tallevik.campanile.common.model.Hotel;

import fr.calnevia.campanile.model.Locale;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility class to perform the mapping between application data model and wear data model.
 */
public class DataMappingUtils {
	private static final String TAG = "DataMappingUtils";

	/**
	 * Mapping a hotel/resort to the object used to show on wat.
	 * @param context
	 * @param resort
	 * @return
	 */
	public static Hotel getHotelFromResort(Context context, Resort resort) {
		Hotel hotel = null;
		if (resort != null) {
			hotel = new Hotel();
			hotel.resortCode = resort.code;
			hotel.name = resort.name;
			hotel.brand = resort.brand;
			hotel.address = resort.address;
			hotel.city = resort.city;
			hotel.lat = resort.latitude;
			hotel.lon = resort.longitude;
			hotel.distance = resort.getDistanceFormatted(context);
			hotel.minPrice = Locale.formatPriceForWatch(context, resort.minPrice);
			List<fr.calnevia.campanile.model.Feature> features = resort.getFeatures();
			if(features != null){
				hotel.features = new ArrayList<Feature>(features.size());
				for(fr.calnevia.campanile.model.Feature feature : features){
					hotel.features.add(getWearFeatureFromResortFeature(feature));
				}
			}

		}
		return hotel;
	}

	/**
	 * Mapping a Feature to an object to show on wear.
	 * @param feature
	 * @return
	 */
	public static Feature getWearFeatureFromResortFeature(fr.calnevia.campanile.model.Feature feature){
		Feature wearFeature = null;
		if(feature != null){
			wearFeature = new Feature();
			wearFeature.code = feature.code;
			wearFeature.name = feature.description;
		}
		return wearFeature;
	}

	/**
	 * Mapping a reservation to the object used to show on wat.
	 * @param context
	 * @param reservation
	 * @return
	 */
	public static Booking getBookingFromReservation(Context context, Reservation reservation) {
		Booking booking = null;
		if (reservation != null){
			booking = new Booking();
			Resort resort = PersistedResorts.getCurrent(context).getResortWithCode(reservation.resortCode);
			booking.hotel = getHotelFromResort(context, resort);
			booking.num = reservation.confirmationNo;
			booking.nbAdults = reservation.rooms.get(0).adults;
			booking.nbChildren = reservation.rooms.get(0).children;
			booking.nbBreakfast = reservation.rooms.get(0).adultsBreakfasts + reservation.rooms.get(0).childrenBreakfasts;
			booking.startDate = getWearFormattedDate(reservation.arrival);

			Calendar c = Calendar.getInstance();
			c.setTime(reservation.arrival);
			c.add(Calendar.DAY_OF_MONTH, reservation.nights);
			booking.endDate = getWearFormattedDate(c.getTime());
			booking.nights = reservation.nights;
		}
		return booking;
	}

	/**
	 * The format to get a pretty date on the watch.
	 * @param date
	 * @return
	 */
	private static String getWearFormattedDate(Date date){
		SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM", java.util.Locale.getDefault());
		return format.format(date);
	}
}
