/*
 * SAX handler that reads only the status and cancellationNumber attributes of
 * CancelReservationResult; character data and end tags are ignored, so both fields stay null if
 * that element never appears.
 */
package fr.calnevia.campanile.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CancellationXmlParser extends DefaultHandler{

	public String status;
	public String cancellationNumber;
	
	@Override
	public void characters(char[] ch, int start, int length) {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

	}
	
	@Override
	public void startElement(String uri, String localName, String name,
		Attributes attributes) {
			if (localName.equals("CancelReservationResult")) {
				status = attributes.getValue("status");
				cancellationNumber = attributes.getValue("cancellationNumber");
			}
		}

}
