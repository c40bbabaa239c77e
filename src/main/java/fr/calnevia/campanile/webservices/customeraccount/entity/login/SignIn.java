/*
 * Models a sign-in request as a SOAP 1.2 envelope for XStream. SignIn extends Envelope, so it
 * inherits the namespace attributes and the header, and it adds a soap12:Body holding an
 * AuthenticateRequest element with Login and Password children. Callers build or set the Body and
 * its credentials first, then call Envelope.getXML, which fills the header and serializes the
 * whole tree.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.login;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.webservices.customeraccount.entity.soap.Envelope;

@XStreamAlias("soap12:Envelope")
public class SignIn extends Envelope {
	
	/**
	 * Serves as the element name both for the nested class alias and for the Body field alias, so
	 * the two always match.
	 */
	public static final String AUTHENTICATE_HEADER = "AuthenticateRequest";
	
	@XStreamAlias("soap12:Body")
	private Body body;
	
	/**
	 * The default Body starts with no credentials, and XStream skips the null auth field, which
	 * leaves the soap12:Body empty.
	 */
	public SignIn(){
		body = new Body();
	}
	
	public SignIn(Body body) {
		this.body = body;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	@XStreamAlias(AUTHENTICATE_HEADER)
	public static class AuthenticateRequestWithHeader {

		/**
		 * Written as an xmlns attribute on AuthenticateRequest; it keeps its initial value unless
		 * the three-argument constructor or setXmlns replaces it.
		 */
		@XStreamAlias("xmlns")
		@XStreamAsAttribute
		private String xmlns = "http://booking.example/m/";
		
		@XStreamAlias("Login")
		private String login;
		
		@XStreamAlias("Password")
		private String password;
		
		public AuthenticateRequestWithHeader() {

		}
		
		/**
		 * All three values are stored as given, so a null argument drops that attribute or element
		 * from the XML.
		 */
		public AuthenticateRequestWithHeader(String xmlns, String login,
				String password) {
			super();
			this.xmlns = xmlns;
			this.login = login;
			this.password = password;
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
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
	}

	@XStreamAlias("soap12:Body")
	public static class Body {
		
		@XStreamAlias(AUTHENTICATE_HEADER)
		private AuthenticateRequestWithHeader auth;
		
		public Body() {

		}
		
		public Body(AuthenticateRequestWithHeader auth) {
			super();
			this.auth = auth;
		}

		public AuthenticateRequestWithHeader getAuth() {
			return auth;
		}

		public void setAuth(AuthenticateRequestWithHeader auth) {
			this.auth = auth;
		}
		
	}

}
