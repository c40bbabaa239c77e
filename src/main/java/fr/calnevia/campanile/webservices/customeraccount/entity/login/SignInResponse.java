/*
 * Describes the XML shape of the authentication reply for XStream: an Envelope root with Header
 * and Body children maps onto SignInResponse, the Body onto the nested Body class, and its
 * AuthenticateResult element onto AuthenticateResult. Unlike the request side in Envelope and
 * SignIn, the element names here carry no soap12 prefix. Callers reach the account data through
 * getBody().getAuthenticateResult(), and the namespace fields keep their preset values until
 * mapped attributes replace them.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.login;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Header;

@XStreamAlias("Envelope")
public class SignInResponse {

	/**
	 * Only XStream's field mapping can fill this field, because the class declares no getter or
	 * setter for it.
	 */
	@XStreamAlias("Header")
	private Header header;
	
	/**
	 * The three namespace attributes are preset to the standard XML Schema instance, XML Schema
	 * and SOAP 1.2 envelope URIs.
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
	

	/**
	 * The field is named like its type; in this declaration Body names the type, while in the
	 * accessors the bare name Body refers to the field, because a variable takes precedence over a
	 * type in expressions.
	 */
	@XStreamAlias("Body")
	private Body Body;

	public SignInResponse() {
		
	}
	
	public SignInResponse(Body body) {
		super();
		Body = body;
	}

	public Body getBody() {
		return Body;
	}

	public void setBody(Body body) {
		Body = body;
	}

	/**
	 * This class has no alias of its own, so its element name comes only from the field alias on
	 * SignInResponse.
	 */
	public static class Body {

		@XStreamAlias("AuthenticateResult")
		private AuthenticateResult authenticateResult;

		public Body() {

		}
		
		public Body(AuthenticateResult authenticateResult) {
			super();
			this.authenticateResult = authenticateResult;
		}

		public AuthenticateResult getAuthenticateResult() {
			return authenticateResult;
		}

		public void setAuthenticateResult(AuthenticateResult authenticateResult) {
			this.authenticateResult = authenticateResult;
		}

	}

	/**
	 * Holds the authenticated account. Fields marked as attributes map to attributes on the
	 * AuthenticateResult element, and the rest map to its child elements.
	 */
	public static class AuthenticateResult {

		/**
		 * Only XStream sets LoyaltyPoints and LoyaltyStatus, since neither the constructor nor any
		 * accessor touches them.
		 */
		@XStreamAlias("LoyaltyPoints")
		private String loyaltyPoints;
		
		@XStreamAlias("LoyaltyStatus")
		private String loyaltyStatus;

		@XStreamAlias("xmlns")
		@XStreamAsAttribute
		private String xmlns;

		@XStreamAlias("loyaltyCardType")
		@XStreamAsAttribute
		private String loyaltyCardType;

		@XStreamAlias("loyaltyCardNumber")
		@XStreamAsAttribute
		private String loyaltyCardNumber;

		@XStreamAlias("loyaltyProgram")
		@XStreamAsAttribute
		private String loyaltyProgram;

		@XStreamAlias("loyaltyLogin")
		@XStreamAsAttribute
		private String loyaltyLogin;

		@XStreamAlias("status")
		@XStreamAsAttribute
		private String status;

		/**
		 * NameId and MembershipId are primitive longs, so they read as 0 when the element is
		 * absent, and when present their text has to be a number that fits in a long.
		 */
		@XStreamAlias("NameId")
		private long nameId;
		
		@XStreamAlias("MembershipId")
		private long membershipId;
		
		@XStreamAlias("LastName")
		private String lastName;
		
		@XStreamAlias("FirstName")
		private String firstName;
		
		@XStreamAlias("Title")
		private String title;
		
		@XStreamAlias("Email")
		private String email;
		
		@XStreamAlias("Telephone")
		private String telephone;
		
		public AuthenticateResult() {

		}

		/**
		 * Takes every mapped value except the two loyalty totals, which stay null.
		 */
		public AuthenticateResult(String xmlns, String loyaltyCardType,
				String loyaltyCardNumber, String loyaltyProgram,
				String loyaltyLogin, String status, long nameId,
				long membershipId, String lastName, String firstName,
				String title, String email, String telephone) {
			super();
			this.xmlns = xmlns;
			this.loyaltyCardType = loyaltyCardType;
			this.loyaltyCardNumber = loyaltyCardNumber;
			this.loyaltyProgram = loyaltyProgram;
			this.loyaltyLogin = loyaltyLogin;
			this.status = status;
			this.nameId = nameId;
			this.membershipId = membershipId;
			this.lastName = lastName;
			this.firstName = firstName;
			this.title = title;
			this.email = email;
			this.telephone = telephone;
		}

		public String getXmlns() {
			return xmlns;
		}

		public void setXmlns(String xmlns) {
			this.xmlns = xmlns;
		}

		public String getLoyaltyCardType() {
			return loyaltyCardType;
		}

		public void setLoyaltyCardType(String loyaltyCardType) {
			this.loyaltyCardType = loyaltyCardType;
		}

		public String getLoyaltyCardNumber() {
			return loyaltyCardNumber;
		}

		public void setLoyaltyCardNumber(String loyaltyCardNumber) {
			this.loyaltyCardNumber = loyaltyCardNumber;
		}

		public String getLoyaltyProgram() {
			return loyaltyProgram;
		}

		public void setLoyaltyProgram(String loyaltyProgram) {
			this.loyaltyProgram = loyaltyProgram;
		}

		public String getLoyaltyLogin() {
			return loyaltyLogin;
		}

		public void setLoyaltyLogin(String loyaltyLogin) {
			this.loyaltyLogin = loyaltyLogin;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public long getNameId() {
			return nameId;
		}

		public void setNameId(long nameId) {
			this.nameId = nameId;
		}

		public long getMembershipId() {
			return membershipId;
		}

		public void setMembershipId(long membershipId) {
			this.membershipId = membershipId;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getTelephone() {
			return telephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}
	}
}
