/*
 * Receives the outcome of cancelling a reservation: success with a cancellation number, a network
 * error, or too late to cancel.
 */
package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.Reservation;

public interface ICancelReservationTarget {
    void cancelReservation(Reservation reservationToCancel, String cancellationNumber);

    void cancelReservationNetworkError(Reservation reservationToCancel);

    void cancelReservationTooLateToCancel(Reservation reservationToCancel);
}
