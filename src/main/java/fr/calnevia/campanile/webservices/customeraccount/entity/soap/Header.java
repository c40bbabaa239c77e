/*
 * Builds the soap12:Header block of a request, whose single WBEContext element carries request
 * metadata as attributes and child elements. Envelope.getXML creates it through the Android
 * Context constructor, which takes the culture attribute from Locale.getUserLocaleShort and fills
 * every other field with fixed defaults. The other constructors let callers pass in a ready
 * WBEContext or leave it null.
 */
package fr.calnevia.campanile.webservices.customeraccount.entity.soap;

import android.content.Context;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import fr.calnevia.campanile.model.Locale;

@XStreamAlias("soap12:Header")
public class Header {
	
	/**
	 * Null after the no-argument constructor, in which case the header serializes as an empty
	 * element.
	 */
	@XStreamAlias("WBEContext")
	private WBEContext wBEContext;

	public Header() {
	
	}
	
	public Header(Context context) {
		super();
		wBEContext = new WBEContext(context);
	}

	public Header(WBEContext wBEContext) {
		super();
		this.wBEContext = wBEContext;
	}

	public WBEContext getwBEContext() {
		return wBEContext;
	}

	public void setwBEContext(WBEContext wBEContext) {
		this.wBEContext = wBEContext;
	}

	@XStreamAlias("WBEContext")
	public static class WBEContext {
		
		/**
		 * html and version are primitives, so they are always written, as true and 1 from either
		 * default constructor.
		 */
		@XStreamAlias("html")
		@XStreamAsAttribute
		private boolean html;
		
		@XStreamAlias("version")
		@XStreamAsAttribute
		private int version;
		
		@XStreamAlias("transactionId")
		@XStreamAsAttribute
		private String transactionId;
		
		@XStreamAlias("xmlns")
		@XStreamAsAttribute
		private String xmlns;
		
		/**
		 * VersionWarning, VersionError and NewVersionUrl are child elements rather than
		 * attributes; both default constructors fill each one with its own field name as text.
		 */
		@XStreamAlias("VersionWarning")
		private String versionWarning;
		
		@XStreamAlias("VersionError")
		private String versionError;
		
		@XStreamAlias("NewVersionUrl")
		private String newVersionUrl;
		
		/**
		 * Set only by the Context and all-fields constructors or by setCulture; after the
		 * no-argument constructor it stays null, so no culture attribute is written.
		 */
		@XStreamAlias("culture")
		@XStreamAsAttribute
		private String culture;

		/**
		 * Same defaults as the Context constructor except for the culture, so any change to one
		 * default has to be made in both constructors.
		 */
		public WBEContext() {
			super();
			html = true;
			version = 1;
			transactionId = "normalizedString";
			xmlns = "http://booking.example/m/";
			versionWarning= "versionWarning";
			versionError="versionError";
			newVersionUrl="newVersionUrl";
		}
		
		/**
		 * Looks up the short user locale each time it runs, so the culture matches the device
		 * setting at the moment the header is built, which is each getXML call.
		 */
		public WBEContext(Context context) {
			super();
			culture = Locale.getUserLocaleShort(context);
			html = true;
			version = 1;
			transactionId = "normalizedString";
			xmlns = "http://booking.example/m/";
			versionWarning= "versionWarning";
			versionError="versionError";
			newVersionUrl="newVersionUrl";
		}
		
		/**
		 * Culture comes first in the parameter list, unlike the field order, and every value is
		 * stored as given with no defaults.
		 */
		public WBEContext(String culture, boolean html, int version, String transactionId,
				String xmlns, String versionWarning, String versionError,
				String newVersionUrl) {
			super();
			this.culture = culture;
			this.html = html;
			this.version = version;
			this.transactionId = transactionId;
			this.xmlns = xmlns;
			this.versionWarning = versionWarning;
			this.versionError = versionError;
			this.newVersionUrl = newVersionUrl;
		}

		public String getCulture() {
			return culture;
		}

		public void setCulture(String culture) {
			this.culture = culture;
		}

		public boolean isHtml() {
			return html;
		}

		public void setHtml(boolean html) {
			this.html = html;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getTransactionId() {
			return transactionId;
		}

		public void setTransactionId(String transactionId) {
			this.transactionId = transactionId;
		}

		public String getXmlns() {
			return xmlns;
		}

		public void setXmlns(String xmlns) {
			this.xmlns = xmlns;
		}

		public String getVersionWarning() {
			return versionWarning;
		}

		public void setVersionWarning(String versionWarning) {
			this.versionWarning = versionWarning;
		}

		public String getVersionError() {
			return versionError;
		}

		public void setVersionError(String versionError) {
			this.versionError = versionError;
		}

		public String getNewVersionUrl() {
			return newVersionUrl;
		}

		public void setNewVersionUrl(String newVersionUrl) {
			this.newVersionUrl = newVersionUrl;
		}
		
	}
}
