/*
 * Carries a room offer's conditions, VAT, prices and payment requirements; because it is
 * Serializable, AvailableRoom can store it in a Parcel through writeValue.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailableRoomDetails implements Serializable {	
    private static final long serialVersionUID = 1L;
	public String rateConditions, vat, totalPriceWithoutVat, totalPriceWithVat,
            guaranteeCode, cityTaxLabel;
	public boolean requiresCreditCard, requiresSeriesCode;
    public ArrayList<CreditCardType> allowedCcTypes;
}
