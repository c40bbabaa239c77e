package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.Resort;

import java.util.ArrayList;

public interface IAvailabilitySearchCallback {
    void availabilitySearchContinueWithNetworkError();

    /**
     * The resorts received and whether more results are to come are passed together in one call.
     */
    void resortsReceived(ArrayList<Resort> resorts, boolean moreToCome);
}
