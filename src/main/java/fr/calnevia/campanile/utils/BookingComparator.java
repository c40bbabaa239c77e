/*
 * Orders reservations by arrival date, earliest first; every compared reservation needs a non-null
 * arrival.
 */
package fr.calnevia.campanile.utils;

import fr.calnevia.campanile.model.Reservation;

import java.util.Comparator;

public class BookingComparator implements Comparator<Reservation>{

	@Override
	public int compare(Reservation lhs, Reservation rhs) {
		return lhs.arrival.compareTo(rhs.arrival);
	}
}
