/*
 * Builds the SOAP 1.2 request for fetching reservations: the envelope holds a Body, whose single
 * child carries a namespace attribute and the reservation lookup and login values as child
 * elements. Objects are filled through setters or the seven-argument constructor and then
 * serialised by XStream under these aliases, with null string fields left out of the XML.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.getReservations;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Envelope;

@XStreamAlias("soap12:Envelope")
public class GetReservationsRequest extends Envelope {

    @XStreamAlias("soap12:Body")
    private Body body;

    /**
     * Starts with an empty Body whose inner request is still null; getBody().setRegRequest(...)
     * must be called before serialising, or the body element has no content.
     */
    public GetReservationsRequest() {
        body = new Body();
    }

    public GetReservationsRequest(Body body) {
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

        /**
         * The element written for this field takes this field alias, not the class alias
         * GetReservationsRequest declared on the nested class.
         */
        @XStreamAlias("GetReservationsForAccountRequest")
        private GetReservationsForAccountRequest getReservationsForAccountRequest;

        public Body() {

        }

        public Body(GetReservationsForAccountRequest getReservationsForAccountRequest) {
            this.getReservationsForAccountRequest = getReservationsForAccountRequest;
        }

        public GetReservationsForAccountRequest getRegRequest() {
            return getReservationsForAccountRequest;
        }

        public void setRegRequest(GetReservationsForAccountRequest getReservationsForAccountRequest) {
            this.getReservationsForAccountRequest = getReservationsForAccountRequest;
        }
    }

    @XStreamAlias("GetReservationsRequest")
    public static class GetReservationsForAccountRequest {

        @XStreamAlias("xmlns")
        @XStreamAsAttribute
        private String xmlns = "http://ns.service.example/m/";

        @XStreamAlias("ConfirmationNumber")
        private String confirmationNumber;

        @XStreamAlias("Resort")
        private String resort;

        /**
         * NameId is a primitive long, so it is always written and reads 0 when never set, whereas
         * the string fields are omitted while null.
         */
        @XStreamAlias("NameId")
        private long nameId;

        @XStreamAlias("LastName")
        private String lastName;

        @XStreamAlias("Login")
        private String login;

        /**
         * The password travels as an ordinary child element next to Login in the same request
         * body.
         */
        @XStreamAlias("Password")
        private String password;

        public GetReservationsForAccountRequest() {

        }

        /**
         * Every field, including xmlns, is taken from the arguments, so callers using this
         * constructor must pass the namespace themselves; null there removes the default.
         */
        public GetReservationsForAccountRequest(String xmlns, String confirmationNumber, String resort, long nameId, String lastName, String login, String password) {
            this.xmlns = xmlns;
            this.confirmationNumber = confirmationNumber;
            this.resort = resort;
            this.nameId = nameId;
            this.lastName = lastName;
            this.login = login;
            this.password = password;
        }

        public String getXmlns() {
            return xmlns;
        }

        public void setXmlns(String xmlns) {
            this.xmlns = xmlns;
        }

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public void setConfirmationNumber(String confirmationNumber) {
            this.confirmationNumber = confirmationNumber;
        }

        public String getResort() {
            return resort;
        }

        public void setResort(String resort) {
            this.resort = resort;
        }

        public long getNameId() {
            return nameId;
        }

        public void setNameId(long nameId) {
            this.nameId = nameId;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

    }
}
