/*
 * Receives a booking's outcome: confirmation, payment steps, or one of several kinds of failure.
 */
package fr.calnevia.campanile.webservices.interfaces;

import java.util.ArrayList;

public interface IReserveTarget {
    /**
     * Carries a confirmation number and a separate display form, plus receipts, a message and an
     * account flag.
     */
    void reserveDone(String confirmationNo, String displayConfirmationNo, ArrayList<String> receipts, String message, boolean isAccount);

    void reserveErrorWithMessage(String message);

    void reserveNetworkError();

    void reserveNetworkErrorWillRetry();

    void reserveNetworkErrorWithReservationInProgress();

    void reserveProcessPaymentId(String paymentId, int paymentNumber, int paymentsCount, String paymentUrl, String paymentPurpose);

    void reserveTimeout();

    void reserveUnavailable();
}
