/*
 * Receives a room's rate-details outcome: set or unavailable with the room, or a network error or
 * timeout without it.
 */
package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.AvailableRoom;

public interface IRateDetailsTarget {

    public void rateDetailsNetworkError();

    public void rateDetailsSet(AvailableRoom availableRoom);

    public void rateDetailsTimeout();

    public void rateDetailsUnavailable(AvailableRoom availableRoom);
}
