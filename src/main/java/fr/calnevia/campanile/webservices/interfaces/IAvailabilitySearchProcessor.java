package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;

import java.util.ArrayList;

/**
 * Receives the outcome of an availability search, from location matching through to resorts or
 * failure.
 */
public interface IAvailabilitySearchProcessor {
    void availabilitySearchCorrectLocation(String location);

    void availabilitySearchLocationCanBe(ArrayList<Location> locations);

    void availabilitySearchLocationNotFound();

    void availabilitySearchNoResort();

    /**
     * The resorts found so far, the delay before the next results, whether more are to come,
     * whether more resorts are available, a message and the search's scenario id.
     */
    void availabilitySearchResortsReceived(ArrayList<Resort> resorts, long newResultsInMs, boolean moreToCome, boolean moreResortsAvailable, String message, String scenarioId);

    void availabilitySearchWithNetworkError();
}
