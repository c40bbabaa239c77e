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
     * Both dates arrive as preformatted strings, alongside the night count.
     */
    void availabilitySearchResortsReceived(ArrayList<Resort> resorts, long numberOfNights, boolean hasRates, boolean isFlexible, String dateInString, String minDateInString);

    void availabilitySearchWithNetworkError();
}
