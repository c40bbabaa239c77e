/*
 * SAX handler that captures the body text of ForgotPasswordResult into status. startElement opens
 * a buffer for that element, characters appends while it is open, and endElement converts the
 * text, stores it and closes the buffer. status stays null when the element never appears.
 */
package fr.calnevia.campanile.parsers;

import fr.calnevia.campanile.webservices.Utilities;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse forgot password result
 */
public class ForgotPasswordXmlParser extends DefaultHandler {
	/**
	 * Holds char elements of a tag
	 */
	private StringBuilder text;

	/**
	 * the result
	 */
	public String status;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {

		if (localName.equals("ForgotPasswordResult")) {
			startText();
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {		
		if (localName.equals("ForgotPasswordResult")){
			status = Utilities.unformatXml(text);
			text = null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Only text inside ForgotPasswordResult is collected; elsewhere the buffer is null.
		if (text != null)
			text.append(ch, start, length);
	}

	/**
	 * Indicates start of text
	 */
	private void startText() {
		text = new StringBuilder();
	}

}
