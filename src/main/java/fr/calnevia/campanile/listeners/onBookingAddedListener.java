package fr.calnevia.campanile.listeners;

/**
 * Reports a new booking by its last name and confirmation number.
 */
public interface onBookingAddedListener {
	public void onBookingAdded(String lastName, String confirmationNumber);
}
