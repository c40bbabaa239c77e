/*
 * Collects the result of an asynchronous reserve call from a SAX stream into public fields. The
 * Begin or Continue result element supplies the status and the polling delay from its attributes.
 * Each listed child element starts a text buffer that characters fills and endElement converts
 * into the matching field before clearing the buffer. Receipt elements accumulate in a list, while
 * every other element overwrites its single field.
 */
package fr.calnevia.campanile.parsers;

import fr.calnevia.campanile.webservices.Utilities;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ReserveXmlParser extends DefaultHandler {

	// text of the element being read, null when no text is collected
	private StringBuilder text;

	public ArrayList<String> prepaymentReceipts;
	public String total, totalExVat, vat;
	public String message, confirmationNumber, displayedConfirmationNumber, lastName;
	public long nameId;
	public String paymentUrl, paymentPurpose, paymentId;
	public int paymentNumber, paymentsCount;

	public String status;
	public int newResultsInMs;

	@Override
	public void startElement(String uri, String name, String qualifiedName, Attributes atts) {
		if (name.equals("AsyncReserveBeginResult") || name.equals("AsyncReserveContinueResult")) {
			String s = atts.getValue("status");
			// Status is replaced only when the attribute is present, and newResultsInMs only when
			// it is nonzero, so earlier values are otherwise kept.
			if (s != null)
				status = s;
			int i = AvailabilityXmlParser.getInt("newResultsInMs", atts);
			if (i != 0)
				newResultsInMs = i;
		} else if (name.equals("Receipt") || name.equals("Total") || name.equals("VAT") || name.equals("TotalExVAT") || name.equals("Message") || name.equals("ConfirmationNumber")
				|| name.equals("DisplayedConfirmationNumber") || name.equals("LastName") || name.equals("NameId") || name.equals("PaymentUrl") || name.equals("PaymentId") || name.equals("PaymentPurpose")
				|| name.equals("PaymentNumber") || name.equals("PaymentsCount")) {
			startText();
		}
	}

	@Override
	public void endElement(String uri, String name, String qualifiedName) {
		// Each Receipt adds one entry; the list is created on the first one.
		if (name.equals("Receipt")) {
			if (prepaymentReceipts == null)
				prepaymentReceipts = new ArrayList<String>(1);
			prepaymentReceipts.add(Utilities.unformatXml(text));
			text = null;
		} else if (name.equals("Total") && text != null) {
			total = text.toString();
			text = null;
		} else if (name.equals("TotalExVAT") && text != null) {
			totalExVat = text.toString();
			text = null;
		} else if (name.equals("VAT") && text != null) {
			vat = text.toString();
			text = null;
		} else if (name.equals("Message") && text != null) {
			// Message is the only field passed through unformatXml; the others keep the raw buffer
			// text.
			message = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("ConfirmationNumber") && text != null) {
			confirmationNumber = text.toString();
			text = null;
		} else if (name.equals("DisplayedConfirmationNumber") && text != null) {
			displayedConfirmationNumber = text.toString();
			text = null;
		} else if (name.equals("LastName") && text != null) {
			lastName = text.toString();
			text = null;
		} else if (name.equals("NameId") && text != null) {
			// The raw text goes straight to parseLong, so empty or whitespace-padded text throws
			// NumberFormatException out of endElement.
			nameId = Long.parseLong(text.toString());
			text = null;
		} else if (name.equals("PaymentUrl") && text != null) {
			paymentUrl = text.toString();
			text = null;
		} else if (name.equals("PaymentId") && text != null) {
			paymentId = text.toString();
			text = null;
		} else if (name.equals("PaymentPurpose") && text != null) {
			paymentPurpose = text.toString();
			text = null;
		} else if (name.equals("PaymentNumber") && text != null) {
			// Same as NameId: text that is not a plain integer throws NumberFormatException.
			paymentNumber = Integer.parseInt(text.toString());
			text = null;
		} else if (name.equals("PaymentsCount") && text != null) {
			paymentsCount = Integer.parseInt(text.toString());
			text = null;
		}
	}
	
	@Override
    public void characters(char[] ch, int start, int length) {
		// Text may arrive in several chunks, so they are appended; characters outside a collected
		// element are dropped.
		if(text != null)
			text.append(ch, start, length);
    }

	private void startText() {
		text = new StringBuilder();
	}
}
