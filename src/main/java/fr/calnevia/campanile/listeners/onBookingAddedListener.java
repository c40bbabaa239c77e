package fr.calnevia.campanile.listeners;

/**
 * Reports a new booking by its API code and booking code.
 */
public interface onBookingAddedListener {
	public void onBookingAdded(String apiCode, String bookingCode);
}
