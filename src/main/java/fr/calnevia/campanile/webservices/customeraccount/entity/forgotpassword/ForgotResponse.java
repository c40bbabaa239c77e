/*
 * Maps the password-reset reply envelope back into objects: Header and Body become child elements
 * and the three namespace declarations become attributes of the root. Unlike the request types it
 * does not extend Envelope, and its root alias carries no soap12 prefix, so it declares its own
 * namespace attributes. The only payload read from the reply is the ForgotPasswordResult text
 * inside Body.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.forgotpassword;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Header;

@XStreamAlias("Envelope")
public class ForgotResponse {

    /**
     * The three namespace fields start with the standard XML Schema instance, XML Schema and SOAP
     * 1.2 URIs; the five-argument constructor overwrites all of them.
     */
    @XStreamAlias("xmlns:xsi")
    @XStreamAsAttribute
    private String xmlnsXSI = "http://www.w3.org/2001/XMLSchema-instance";

    @XStreamAlias("xmlns:xsd")
    @XStreamAsAttribute
    private String xmlnXSD = "http://www.w3.org/2001/XMLSchema";

    @XStreamAlias("xmlns:soap12")
    @XStreamAsAttribute
    private String xmlnSOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    @XStreamAlias("Header")
    private Header header;

    @XStreamAlias("Body")
    private Body Body;

    public ForgotResponse() {

    }

    public ForgotResponse(String xmlnsXSI, String xmlnXSD, String xmlnSOAP12, Header header, Body body) {
        this.xmlnsXSI = xmlnsXSI;
        this.xmlnXSD = xmlnXSD;
        this.xmlnSOAP12 = xmlnSOAP12;
        this.header = header;
        // Body here is the field, which shares its name with the nested class.
        Body = body;
    }

    public String getXmlnsXSI() {
        return xmlnsXSI;
    }

    public void setXmlnsXSI(String xmlnsXSI) {
        this.xmlnsXSI = xmlnsXSI;
    }

    public String getXmlnXSD() {
        return xmlnXSD;
    }

    public void setXmlnXSD(String xmlnXSD) {
        this.xmlnXSD = xmlnXSD;
    }

    public String getXmlnSOAP12() {
        return xmlnSOAP12;
    }

    public void setXmlnSOAP12(String xmlnSOAP12) {
        this.xmlnSOAP12 = xmlnSOAP12;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return Body;
    }

    public void setBody(Body body) {
        Body = body;
    }

    /**
     * Has no class alias, so it maps to the Body element through the field alias on the enclosing
     * field.
     */
    public static class Body {

        public Body() {

        }

        public Body(String forgotPasswordResult) {
            ForgotPasswordResult = forgotPasswordResult;
        }

        @XStreamAlias("ForgotPasswordResult")
        private String ForgotPasswordResult;

        public String getForgotPasswordResult() {
            return ForgotPasswordResult;
        }

        public void setForgotPasswordResult(String forgotPasswordResult) {
            ForgotPasswordResult = forgotPasswordResult;
        }
    }
}
