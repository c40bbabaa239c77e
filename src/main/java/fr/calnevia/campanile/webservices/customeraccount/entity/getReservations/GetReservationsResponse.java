/*
 * Describes the reservation-list reply as an object tree for XStream to fill from XML: Envelope,
 * Body and GetReservationsResult, then Reservations holding Reservation entries. Each Reservation
 * carries attributes, Rooms and an Amount, alongside Resort descriptions with their Country,
 * Pictures and Features. Fields marked XStreamAsAttribute are read from the element's attributes,
 * and the rest from child elements with the same alias. Most nested types declare no accessors, so
 * their values are set by XStream's field reflection; getReservations on GetReservationsResult and
 * on Reservations is the accessor path into the data.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.getReservations;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Envelope;

import java.util.ArrayList;
import java.util.Date;

@XStreamAlias("soap12:Envelope")
public class GetReservationsResponse extends Envelope {

    @XStreamAlias("soap12:Body")
    private Body body;

    /**
     * Pre-creates an empty Body so getBody on a fresh instance is not null; the
     * GetReservationsResult inside it stays null.
     */
    public GetReservationsResponse() {

        body = new Body();
    }

    public GetReservationsResponse(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    @XStreamAlias("soap12:Body")
    public static class Body {

        @XStreamAlias("GetReservationsResult")
        private GetReservationsResult getReservationsResult;

        public Body() {

        }

        public Body(GetReservationsResult getReservationsResult) {
            this.getReservationsResult = getReservationsResult;
        }

        public GetReservationsResult getRegRequest() {
            return getReservationsResult;
        }

        public void setRegRequest(GetReservationsResult getReservationsResult) {
            this.getReservationsResult = getReservationsResult;
        }
    }

    @XStreamAlias("GetReservationsResult")
    public static class GetReservationsResult {

        @XStreamAlias("xmlns")
        @XStreamAsAttribute
        private String xmlns = "http://ns.service.example/m/";

        @XStreamAlias("Reservations")
        private Reservations reservations;

        /**
         * A single Resort is mapped here under the Resorts element, while Reservations also
         * declares a list of Resort under the same alias; which one receives data depends on where
         * Resorts appears in the reply.
         */
        @XStreamAlias("Resorts")
        private Resort resorts;

        @XStreamAlias("Features")
        private Features features;

        public Reservations getReservations() {
            return reservations;
        }

        public void setReservations(Reservations reservations) {
            this.reservations = reservations;
        }
    }

    @XStreamAlias("Reservations")
    public static class Reservations {

        /**
         * Without an implicit-collection annotation, XStream maps each list to a wrapper element
         * named by the field alias, here Reservation, whose children are the individual items
         * named by their class alias.
         */
        @XStreamAlias("Reservation")
        private ArrayList<Reservation> reservations;

        @XStreamAlias("Resorts")
        private ArrayList<Resort> resorts;

        public ArrayList<Reservation> getReservations() {
            return reservations;
        }

        public void setReservations(ArrayList<Reservation> reservations) {
            this.reservations = reservations;
        }
    }

    @XStreamAlias("Reservation")
    public static class Reservation {

        /**
         * Dates, ints, longs, doubles and booleans are read from attribute text by XStream's
         * converters; primitive attributes missing from the reply leave the field at 0 or false.
         */
        @XStreamAlias("arrival")
        @XStreamAsAttribute
        private Date arrival;

        @XStreamAlias("nights")
        @XStreamAsAttribute
        private int nights;

        @XStreamAlias("resortCode")
        @XStreamAsAttribute
        private String resortCode;

        @XStreamAlias("nameId")
        @XStreamAsAttribute
        private long nameId;

        @XStreamAlias("confirmationNumber")
        @XStreamAsAttribute
        private String confirmationNo;

        @XStreamAlias("cancellable")
        @XStreamAsAttribute
        private boolean cancellable;

        @XStreamAlias("displayedConfirmationNumber")
        @XStreamAsAttribute
        private String displayedConfirmationNumber;

        @XStreamAlias("cancellationNumber")
        @XStreamAsAttribute
        private String cancellationNumber;

        /**
         * Rooms is a list of Room, each carrying only an xsi:nil attribute, so a room element
         * yields an object holding that attribute's text and nothing else.
         */
        @XStreamAlias("Rooms")
        private ArrayList<Room> rooms;

        @XStreamAlias("Amount")
        private Amount amount;

        @XStreamAlias("CancellationPolicy")
        private String cancellationPolicy;
    }

    @XStreamAlias("Amount")
    public static class Amount {

        /**
         * Totals with and without VAT, and the VAT itself, are kept as the raw strings from the
         * reply, so no number parsing happens during mapping.
         */
        @XStreamAlias("Total")
        private String total;

        @XStreamAlias("TotalExVAT")
        private String totalExVAT;

        @XStreamAlias("VAT")
        private String vat;


    }

    @XStreamAlias("Room")
    public static class Room {

        @XStreamAlias("xsi:nil")
        @XStreamAsAttribute
        private String xsiNil;
    }

    @XStreamAlias("Resort")
    public static class Resort {

        @XStreamAlias("code")
        @XStreamAsAttribute
        private String code;

        @XStreamAlias("brand")
        @XStreamAsAttribute
        private String brand;

        @XStreamAlias("newGen")
        @XStreamAsAttribute
        private boolean newGen;

        @XStreamAlias("PMS")
        @XStreamAsAttribute
        private boolean pms;

        @XStreamAlias("HandyRooms")
        @XStreamAsAttribute
        private boolean handyRooms;

        @XStreamAlias("Name")
        private String name;

        @XStreamAlias("wifi")
        @XStreamAsAttribute
        private boolean wifi;

        @XStreamAlias("Address")
        private String address;

        @XStreamAlias("TagLine")
        private String tagLine;

        @XStreamAlias("City")
        private String city;

        /**
         * Country is an object carrying only the code attribute, not a text value.
         */
        @XStreamAlias("Country")
        private Country country;

        @XStreamAlias("Telephone")
        private String telephone;

        @XStreamAlias("Fax")
        private String fax;

        @XStreamAlias("Email")
        private String email;

        @XStreamAlias("WebAddress")
        private String webAddress;

        @XStreamAlias("usePeluni")
        @XStreamAsAttribute
        private boolean usePeluni;

        @XStreamAlias("Cafe")
        private String cafe;

        @XStreamAlias("Rooms")
        private String rooms;

        @XStreamAlias("BAR")
        @XStreamAsAttribute
        private boolean bar;

        @XStreamAlias("Restaurant")
        private String restaurant;

        @XStreamAlias("totalRooms")
        @XStreamAsAttribute
        private int totalRooms;

        @XStreamAlias("LeCafe")
        @XStreamAsAttribute
        private boolean leCafe;

        @XStreamAlias("KyPlus")
        private String kyPlus;

        @XStreamAlias("Description")
        private String description;

        /**
         * Coordinates are attribute doubles; a resort without them maps to 0.0 for both.
         */
        @XStreamAlias("latitude")
        @XStreamAsAttribute
        private double latitude;

        @XStreamAlias("longitude")
        @XStreamAsAttribute
        private double longitude;

        /**
         * Within Resort, Features is kept as a single string, whereas GetReservationsResult maps
         * its Features element to the Features type with a list of coded Feature entries.
         */
        @XStreamAlias("Features")
        private String features;

        @XStreamAlias("Pictures")
        private Pictures pictures;
    }

    @XStreamAlias("Pictures")
    public static class Pictures {
        /**
         * List of picture element texts wrapped in a Picture element, following the same
         * collection mapping as the reservation list.
         */
        @XStreamAlias("Picture")
        private ArrayList<String> picture;
    }

    @XStreamAlias("Features")
    public static class Features {
        @XStreamAlias("Feature")
        private ArrayList<Feature> feature;
    }

    @XStreamAlias("Country")
    public static class Country {

        @XStreamAlias("code")
        @XStreamAsAttribute
        private String code;
    }

    @XStreamAlias("Feature")
    public static class Feature {

        @XStreamAlias("code")
        @XStreamAsAttribute
        private String code;
    }
}
