/*
 * Serializable booking record: guest names, confirmation and cancellation data, text prices,
 * arrival, nights and rooms.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class Reservation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        // Reads as "lastName, firstName, confirmationNo"; a null field prints as "null".
        return (lastName + ", " + firstName + ", " + confirmationNo);
    }

    public String firstName, lastName;

    public String confirmationNo;
    public String displayedConfirmationNumber;

    public String resortCode;

    public String cancellationNumber;
    public String cancellationPolicy;

    public String vat;
    public Date arrival;
    public int nights;
    public String totalPriceWithVat;
    public String totalPriceWithoutVat;

    public ArrayList<ReservationRoom> rooms;

    public long nameId;
    public String userAccount;
    public boolean cancellable;
}
