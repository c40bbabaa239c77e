/*
 * Describes the XML shape of a registration reply for XStream: an Envelope root with xsi, xsd and
 * soap namespace attributes, a Header, and a Body whose RegisterResult element carries status and
 * xmlns attributes. Unlike SignInResponse, the namespace fields start null, and the soap prefix
 * attribute is named xmlns:soap even though its field is called xmlnSOAP12. Callers read the
 * outcome through getBody().getRegisterResult().getStatus().
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.register;

import android.content.Context;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Header;

@XStreamAlias("Envelope")
public class RegisterResponse {

	@XStreamAlias("Header")
	private Header header;
	
	@XStreamAlias("xmlns:xsi")
	@XStreamAsAttribute
	private String xmlnsXSI;
	@XStreamAlias("xmlns:xsd")
	@XStreamAsAttribute
	private String xmlnXSD;
	@XStreamAlias("xmlns:soap")
	@XStreamAsAttribute
	private String xmlnSOAP12;

	@XStreamAlias("Body")
	private Body Body;

	/**
	 * Fills every field from its arguments; the stored header is the header argument itself.
	 */
	public RegisterResponse(Context context, String xmlnsXSI, String xmlnXSD,
			String xmlnSOAP12, Header header,
			Body body) {

		this.xmlnsXSI = xmlnsXSI;
		this.xmlnXSD = xmlnXSD;
		this.xmlnSOAP12 = xmlnSOAP12;
		new Header(context);
		this.header = header;
		Body = body;
	}

	public RegisterResponse() {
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
	 * Wrapper for the Body element. Without an alias on the class, its name comes from the Body
	 * field alias on RegisterResponse.
	 */
	public static class Body {
		@XStreamAlias("RegisterResult")
		private RegisterResult registerResult;

		public Body() {

		}

		public Body(RegisterResult registerResult) {
			super();
			this.registerResult = registerResult;
		}

		public RegisterResult getRegisterResult() {
			return registerResult;
		}

		public void setRegisterResult(RegisterResult registerResult) {
			this.registerResult = registerResult;
		}
	}

	/**
	 * Only the two-argument constructor is declared, so code that builds a RegisterResult directly
	 * must supply both the status and the xmlns.
	 */
	public static class RegisterResult {
		@XStreamAlias("status")
		@XStreamAsAttribute
		private String status;

		@XStreamAlias("xmlns")
		@XStreamAsAttribute
		private String xmlns;

		public RegisterResult(String status, String xmlns) {
			super();
			this.status = status;
			this.xmlns = xmlns;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getXmlns() {
			return xmlns;
		}

		public void setXmlns(String xmlns) {
			this.xmlns = xmlns;
		}

	}
}
