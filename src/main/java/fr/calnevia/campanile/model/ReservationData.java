/*
 * Serializable form data gathered for a booking: guest identity and phone, payment card, terms
 * acceptance, loyalty or promo credentials, and member details.
 */
package fr.calnevia.campanile.model;

import fr.calnevia.campanile.R;

import java.io.Serializable;
import java.util.Date;

public final class ReservationData implements Serializable {
    private static final long serialVersionUID = 1L;
    public CardType cardType;
    public String lastName;
    public String firstName;
    public String phone;
    public String ccType;
    public String ccNumber;
    public String cvcNumber;
    public Date ccExpiration;
    public String termsAndConditions;
    public boolean cgvValidated;
    /**
     * Boxed, so unlike the primitive flags it can also be null.
     */
    public Boolean sportFederation;

    public boolean connectedAccount;

    public String loyaltyLogin;
    public String loyaltyPassword;
    public String promoCode;

    public Date lastRefreshMember;

    // Loyalty program
    public String helhoCardType;
    public String helhoCardNumber;
    public String email;
    public long helhoNameId;
    public String companyName;
    public String corporateId;
    public long membershipId;

    public String loyaltyPoints;
    public String loyaltyStatus;
    public String loyaltyProgram;

    /**
     * Each card type carries the string resource id of its title. getTitle returns that id, not
     * the text, so callers resolve it through a Context.
     */
    public enum CardType {
        PassForYou(R.string.passforyou),
        HelhoPro(R.string.helhopro),
        CorporateId(R.string.corporateid),
        Promo(R.string.promocode);
        private final int _title;
        CardType(int title){_title = title;}
        public int getTitle(){return _title;}
    }
}
