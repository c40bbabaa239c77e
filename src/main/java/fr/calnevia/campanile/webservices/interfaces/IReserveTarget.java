package fr.calnevia.campanile.webservices.interfaces;

import java.util.ArrayList;

public interface IReserveTarget {
    void reserveDone(String confirmationNumber, String hyperguestConfirmationNumber, ArrayList<String> reservedRooms, String paymentUrl, boolean isPaid);

    void reserveErrorWithMessage(String message);

    void reserveNetworkError();

    void reserveNetworkErrorWillRetry();

    /**
     * Kept apart from reserveNetworkError because a reservation was already in progress when the
     * network failed.
     */
    void reserveNetworkErrorWithReservationInProgress();

    void reserveProcessPaymentId(String paymentId, int cmsId, int hgId, String url, String vendor);

    void reserveTimeout();

    void reserveUnavailable();
}
