/*
 * Builds reservation and resort objects from a SAX stream of a reservations response. startElement
 * creates a Reservation, ReservationRoom, Resort or Feature for each matching element and keeps it
 * in a current* field, so that later child elements attach to the right parent. For elements that
 * carry text, startElement also starts a buffer that characters fills. endElement then moves that
 * text into the current object, clears the buffer, and drops a current* pointer when its element
 * closes. Callers read the public reservations and resorts lists after parsing; each stays null if
 * its element never appears.
 */
package fr.calnevia.campanile.parsers;

import fr.calnevia.campanile.model.Feature;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.ReservationRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.webservices.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ReservationsXmlParser extends DefaultHandler {

	// text of the element being read, null when no text is collected
	private StringBuilder text;

	public ArrayList<Reservation> reservations;
	public ArrayList<Resort> resorts;
	Resort currentResort;
	Feature currentFeature;
	/**
	 * One list shared by every Resort: each resort's allFeatures points to this same list, so
	 * every Feature read before or after a resort appears in it.
	 */
	ArrayList<Feature> features;
	Reservation currentReservation;
	/**
	 * Reset only when a Room element closes, not when its Reservation closes.
	 */
	ReservationRoom currentRoom;

	@Override
	public void startElement(String uri, String name, String qualifiedName, Attributes atts) {

		if (name.equals("GetReservationsResult")) {
			// Created here as well, so a result holding no Reservation elements yields an empty
			// list rather than null.
			if (reservations == null)
				reservations = new ArrayList<Reservation>(10);
		} else if (name.equals("Reservation")) {
			if (reservations == null)
				reservations = new ArrayList<Reservation>(10);
			Reservation r = new Reservation();
			String cancellable = atts.getValue("cancellable");
			// Case-sensitive match: only the exact value true sets the flag, and a missing
			// attribute gives false.
			r.cancellable = (cancellable != null && cancellable.equals("true"));
			r.confirmationNo = atts.getValue("confirmationNumber");
			r.nameId = AvailabilityXmlParser.getLong("nameId", atts);
			r.displayedConfirmationNumber = atts.getValue("displayedConfirmationNumber");
			r.cancellationNumber = atts.getValue("cancellationNumber");
			String arrivalStr = atts.getValue("arrival");
			if (arrivalStr != null) {
				// A new formatter is made for each reservation; the pattern expects a four-digit
				// year, then a two-digit month and a two-digit day, joined by hyphens.
				SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				try {
		            r.arrival = spf.parse(arrivalStr);
		        } catch (Exception e) {
		            // arrival stays unset when the date cannot be parsed
		        }
			}
			r.nights = AvailabilityXmlParser.getInt("nights", atts);
			r.resortCode = atts.getValue("resortCode");
			currentReservation = r;
			reservations.add(r);
		} else if (name.equals("Room") && currentReservation != null) {
			if (currentReservation.rooms == null)
				currentReservation.rooms = new ArrayList<ReservationRoom>(10);
			ReservationRoom r = new ReservationRoom();
			r.roomType = atts.getValue("roomType");
			r.adults = AvailabilityXmlParser.getInt("adults", atts);
			r.children = AvailabilityXmlParser.getInt("children", atts);
			// Breakfast counts are read under a catch, so a failure is printed and the room is
			// still added with whatever counts were read.
			try {
				r.adultsBreakfasts = AvailabilityXmlParser.getInt("adultsBreakfasts", atts);
				r.childrenBreakfasts = AvailabilityXmlParser.getInt("childrenBreakfasts", atts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentRoom = r;
			currentReservation.rooms.add(r);
		} else if (name.equals("Resort")) {
			if (resorts == null)
				resorts = new ArrayList<Resort>();
			Resort r = new Resort();
			// Stamped with the time of parsing, not with any time taken from the XML.
			r.receptionTimeStamp = new Date();
			r.code = atts.getValue("code");
			float lat = (float) AvailabilityXmlParser.getDouble("latitude", atts);
			// A coordinate of exactly 0 is not assigned, so the field keeps its default.
			if (lat != 0f)
				r.latitude = lat;
			float lng = (float) AvailabilityXmlParser.getDouble("longitude", atts);
			if (lng != 0f)
				r.longitude = lng;
			String w = atts.getValue("wifi");
			// Each flag is assigned only when its attribute is present, and the match ignores
			// case, so TRUE also counts.
			if (w != null)
				r.wifi = w.equalsIgnoreCase("true");
			w = atts.getValue("BAR");
			if (w != null)
				r.BAR = w.equalsIgnoreCase("true");
			w = atts.getValue("usePeluni");
			if (w != null)
				r.usePeluni = w.equalsIgnoreCase("true");
			w = atts.getValue("newGen");
			if (w != null)
				r.newGen = w.equalsIgnoreCase("true");
			w = atts.getValue("PMS");
			if (w != null)
				r.PMS = w.equalsIgnoreCase("true");
			w = atts.getValue("LeCafe");
			if (w != null)
				r.LeCafe = w.equalsIgnoreCase("true");
			r.brand = atts.getValue("brand");
			if (features == null)
				features = new ArrayList<Feature>();
			r.allFeatures = features;
			currentResort = r;
			resorts.add(r);
		} else if (name.equals("Feature")) {
			if(features == null)
				features = new ArrayList<Feature>();
			Feature f = new Feature();
			f.code = atts.getValue("code");
			currentFeature = f;
			features.add(f);
			// The feature's description is gathered until its end tag.
			startText();
		} else if (name.equals("Picture") && currentResort != null) {
			startText();
		} else if (name.equals("Country") && currentResort != null) {
			currentResort.countryCode = atts.getValue("code");
		}

		// Reservation fields
		else if ((name.equals("CancellationPolicy") || name.equals("TotalExVAT") || name.equals("Total") || name.equals("VAT")) && currentReservation != null) {
			startText();
		} else if ((name.equals("Name") || name.equals("Address") || name.equals("City") || name.equals("Email") || name.equals("Telephone") || name.equals("TagLine") || name.equals("Description") || name.equals("WebAddress")
				|| name.equals("Features")) && currentResort != null) {
			// Resort fields
			startText();
		} else if (name.equals("RateName") && currentRoom != null) {
			startText();
		} else if (currentReservation != null && currentReservation.lastName == null && name.equals("GuestLastName")) {
			// only the first guest name is kept
			startText();
		} else if (currentReservation != null && currentReservation.firstName == null && name.equals("GuestFirstName")) {
			startText();
		}
	}

	/**
	 * Each text branch stores the buffer and then sets text to null, so characters stops
	 * collecting until the next startText.
	 */
	@Override
	public void endElement(String uri, String name, String qualifiedName) {
		if (name.equals("CancellationPolicy") && currentReservation != null) {
			currentReservation.cancellationPolicy = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Picture") && currentResort != null) {
			if(currentResort.pictures == null)
				currentResort.pictures = new ArrayList<String>(1);
			currentResort.pictures.add(Utilities.unformatXml(text));
			text = null;
		} else if (name.equals("Description") && currentResort != null) {
			currentResort.description = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("TagLine") && currentResort != null) {
			currentResort.tagLine = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Email") && currentResort != null) {
			currentResort.email = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Telephone") && currentResort != null) {
			currentResort.phone = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Features") && currentResort != null) {
			currentResort.featuresCodes = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Name") && currentResort != null) {
			currentResort.name = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Address") && currentResort != null) {
			currentResort.address = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("City") && currentResort != null) {
			currentResort.city = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("WebAddress") && currentResort != null) {
			currentResort.webaddress = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Resort")) {
			// Closing a Resort or Reservation only clears the pointer; the object stays in its
			// list.
			currentResort = null;
		} else if (name.equals("Reservation")) {
			currentReservation = null;
		}
		else if (name.equals("Feature") && currentFeature != null) {
			currentFeature.description = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("RateName") && currentRoom != null) {
			currentRoom.rateName = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("GuestLastName") && currentReservation != null && currentReservation.lastName == null) {
			currentReservation.lastName = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("GuestFirstName") && currentReservation != null && currentReservation.firstName == null) {
			currentReservation.firstName = Utilities.unformatXml(text);
			text = null;
		} else if (name.equals("Total") && currentReservation != null && text != null) {
			currentReservation.totalPriceWithVat = text.toString();
			text = null;
		} else if (name.equals("TotalExVAT") && currentReservation != null && text != null) {
			currentReservation.totalPriceWithoutVat = text.toString();
			text = null;
		} else if (name.equals("VAT") && currentReservation != null && text != null) {
			currentReservation.vat = text.toString();
			text = null;
		} else if (name.equals("Room") && currentRoom != null) {
			currentRoom = null;
		}

	}
	
	@Override
    public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several calls, so the chunks are appended; outside
		// a collected element text is null and the characters are dropped.
		if(text != null)
			text.append(ch, start, length);
    }

	private void startText() {
		// Replaces any earlier buffer, so a collected element nested in another discards the outer
		// element's text read so far.
		text = new StringBuilder();
	}
}
