/*
 * Receives a resort-info request's outcome: the resort, or a network error.
 */
package fr.calnevia.campanile.webservices.interfaces;

import fr.calnevia.campanile.model.Resort;

public interface IGetResortsInfosTarget {
    void resortsInfosNetworkError();

    void resortsInfosReceived(Resort resort);
}
