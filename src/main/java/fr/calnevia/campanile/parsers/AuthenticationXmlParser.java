/*
 * SAX handler that turns an authentication reply into public fields read after parsing.
 * startElement copies status and loyalty card attributes from AuthenticateResult, and for each of
 * ten tracked child elements opens a fresh text buffer. characters appends only while that buffer
 * is open. endElement stores the collected text in the matching field and closes the buffer.
 * Fields start as empty strings or 0, so a child element missing from the reply leaves that
 * default in place.
 */
package fr.calnevia.campanile.parsers;

import fr.calnevia.campanile.webservices.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse authentication result
 */
public class AuthenticationXmlParser extends DefaultHandler {
	/**
	 * Holds char elements of a tag
	 */
	private StringBuilder text;

	/**
	 * the result
	 */
	public String status = "";
	public String loyaltyCardType = "";
	public String loyaltyCardNumber = "";
	public String corporateId = "";
	public String lastName = "";
	public String firstName = "";
	public String email = "";
	public String companyName = "";
	public String telephone = "";
	public String loyaltyProgram = "";
	public String loyaltyPoints = "";
	public String loyaltyStatus = "";


	/**
	 * Filled with Long.parseLong on the raw buffer rather than unformatXml, so a body that is not
	 * a plain integer throws NumberFormatException out of the parse.
	 */
	public Long nameId = 0L;
	public Long membershipId = 0L;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		
		if (localName.equals("AuthenticateResult")){
			// getValue returns null for an absent attribute, so these fields can become null even
			// though they start as empty strings.
			status = attributes.getValue("status");
			loyaltyCardType = attributes.getValue("loyaltyCardType");
			loyaltyCardNumber = attributes.getValue("loyaltyCardNumber");
			loyaltyProgram = attributes.getValue("loyaltyProgram");
		} else if (localName.equals("NameId") || localName.equals("MembershipId") || localName.equals("LoyaltyPoints")
				|| localName.equals("LoyaltyStatus") || localName.equals("CorporateId") || localName.equals("Email")
				|| localName.equals("Telephone") || localName.equals("LastName") || localName.equals("CompanyName")
				|| localName.equals("FirstName")) {
			// Starting a new buffer discards any text gathered before, so only this element's
			// characters are kept.
			startText();
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {		
		if (localName.equals("Email")){
			email = Utilities.unformatXml(text);
			// Clearing the buffer stops characters from collecting whitespace between elements
			// until the next tracked element opens.
			text = null;
		} else if (localName.equals("CorporateId")){
			corporateId = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("LastName")){
			lastName = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("FirstName")){
			firstName = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Telephone")){
			telephone = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("CompanyName")){
			companyName = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("LoyaltyPoints")){
			loyaltyPoints = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("LoyaltyStatus")){
			loyaltyStatus = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("NameId")){
			nameId = Long.parseLong(text.toString());
			text = null;
		} else if (localName.equals("MembershipId")){
			membershipId = Long.parseLong(text.toString());
			text = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A null buffer means no tracked element is open; SAX may split one element's text over
		// several calls, hence appending.
		if (text != null)
			text.append(ch, start, length);
	}

	/**
	 * Indicates start of text
	 */
	private void startText() {
		text = new StringBuilder();
	}

	@Override
	public String toString() {
		// nameId and membershipId are not included in this summary.
		return "AuthenticationXmlParser values: " + status + "," 
				+ loyaltyCardType + "," 
				+ loyaltyCardNumber + "," 
				+ corporateId + "," 
				+ lastName + "," 
				+ firstName + "," 
				+ email + "," 
				+ companyName + "," 
				+ telephone + "," 
				+ loyaltyProgram + "," 
				+ loyaltyPoints + "," 
				+ loyaltyStatus;
	}
}
