package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.Resort;

import java.util.ArrayList;

public interface IAvailabilitySearchCallback {
    void availabilitySearchContinueWithNetworkError();

    /**
     * The list and the hasError flag are passed together in one call.
     */
    void resortsReceived(ArrayList<Resort> resortsReceived, boolean hasError);
}
