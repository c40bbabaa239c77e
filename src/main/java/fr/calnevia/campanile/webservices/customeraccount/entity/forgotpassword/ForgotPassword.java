/*
 * Models the SOAP 1.2 password-reset request as nested objects that XStream maps to XML: the
 * envelope holds a Body, which holds a ForgotRequest carrying the login. The no-argument
 * constructors leave the body present but its ForgotRequest null, so a caller must set one before
 * serialising for the Login element to appear.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.forgotpassword;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Envelope;

@XStreamAlias("soap12:Envelope")
public class ForgotPassword extends Envelope {

    @XStreamAlias("soap12:Body")
    private Body body;

    /**
     * Creates an empty Body so getBody().setForgotRequest(...) works on a fresh instance without a
     * null check.
     */
    public ForgotPassword() {
        body = new Body();
    }

    public ForgotPassword(Body body) {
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

        @XStreamAlias("ForgotRequest")
        private ForgotRequest forgotRequest;

        public Body() {

        }

        public Body(ForgotRequest forgotRequest) {
            this.forgotRequest = forgotRequest;
        }

        public ForgotRequest getForgotRequest() {
            return forgotRequest;
        }

        public void setForgotRequest(ForgotRequest forgotRequest) {
            this.forgotRequest = forgotRequest;
        }
    }

    @XStreamAlias("ForgotRequest")
    public static class ForgotRequest {

        @XStreamAlias("xmlns")
        @XStreamAsAttribute
        private String xmlns = "http://ns.service.example/m/";

        @XStreamAlias("Login")
        private String login;

        public ForgotRequest() {

        }

        public ForgotRequest(String xmlns, String login) {
            this.xmlns = xmlns;
            this.login = login;
        }

        public String getXmlns() {
            return xmlns;
        }

        public void setXmlns(String xmlns) {
            this.xmlns = xmlns;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }
    }
}
