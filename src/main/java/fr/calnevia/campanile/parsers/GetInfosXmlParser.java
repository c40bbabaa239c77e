package fr.calnevia.campanile.parsers;

import android.util.Log;

import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Breakfast;
import fr.calnevia.campanile.model.Feature;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.webservices.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one resort-info document. Read the public fields only after parsing finishes.
 * Values pile up across calls, so each document needs a fresh instance.
 */
public class GetInfosXmlParser extends DefaultHandler {    	
    
    // Resort Data
    private Resort currentResort = null;
    /**
     * Stays null until the first Resort element; callers must handle null when the document has no
     * resorts.
     */
    public ArrayList<Resort> resorts = null;
    
    // Amenities data
    private Feature currentFeature = null;
    /**
     * One list shared by reference with every Resort through allFeatures. A Feature parsed after a
     * Resort still appears in that resort's list.
     */
    public ArrayList<Feature> features = null;
    
    // Rate data
    private AvailableRate currentRate = null;
    
    // Resort Room
    private AvailableRoom currentRoom = null;
    
    // Reservation window information
    public String reservationWindowInformation;
    
    // Stores temporarily a section (or few sections) of the XML between the open and close tag
    private StringBuilder text;

    
    /**
     * Dispatch goes by localName, which SAX fills in only when the parser is namespace aware.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) 
    {
    	// Feature node is active
    	if (localName.equals("Feature")) {
    		// Is this the first time i come here in the whole stream?
    		if (features == null) features = new ArrayList<Feature>(10);
    		
    		Feature item = new Feature();
    		item.code = attrs.getValue("code");   		
    		this.currentFeature = item;
    		
    		
    		// Added before its text arrives; the description is set when the Feature end tag is
    		// reached.
    		this.features.add(item);
    		this.startText();
    	}
    	// Resort node is active
    	else if (localName.equals("Resort")) {
    		// Is this the first time i come here in the whole stream?
    		if (resorts == null) resorts = new ArrayList<Resort>();
    		
    		Resort item = new Resort();
    		// Receipt date
    		item.receptionTimeStamp = new Date();
    		item.availablilityKnown = false;
    		
    		// Supply to each resort the available Features
    		if(features == null)  features = new ArrayList<Feature>(10);
    		// Shared reference, not a copy. Creating the list here lets later Feature elements
    		// append to the same instance.
    		item.allFeatures = features;
    		
    		// attrs extract
    		String tmp;
    		double dbl;
    		int in;
    		//Resort code
    		tmp = attrs.getValue("code");
    		if(tmp != null) item.code = tmp;
    		
    		// latitude
    		dbl = getDouble("latitude", attrs);
    		// getDouble returns 0 for missing or unparsable values, so 0 is treated as absent. A
    		// real 0.0 coordinate leaves the default, and so does "abc".
    		if((float) dbl != 0.0f) item.latitude = (float) dbl; 
    		
    		// longitude
    		dbl = getDouble("longitude", attrs);
    		if((float) dbl != 0.0f) item.longitude = (float) dbl; 
    		// WiFi
    		tmp = attrs.getValue("wifi");
    		// A missing attribute keeps the default. Any present value other than "true" (case
    		// ignored) sets false, so "yes" gives false.
    		if(tmp != null) item.wifi = tmp.equalsIgnoreCase("true");
    		// BAR
    		tmp = attrs.getValue("BAR");
    		if(tmp != null) item.BAR = tmp.equalsIgnoreCase("true");
    		
    		// Distance
    		in = getInt("distance", attrs);
    		// Only positive distances are kept; 0, negative, missing or invalid values leave the
    		// default.
    		if(in > 0) item.distance = in;
    		
    		// Brand
    		tmp = attrs.getValue("brand");
    		if(tmp != null) item.brand = tmp;
    		
    		// newGen
    		tmp = attrs.getValue("newGen");
    		if(tmp != null) item.newGen = tmp.equalsIgnoreCase("true");
    		
    		// PMS
    		tmp = attrs.getValue("PMS");
    		if(tmp != null) item.PMS = tmp.equalsIgnoreCase("true");
    		
    		// LeCafe
    		tmp = attrs.getValue("LeCafe");
    		if(tmp != null) item.LeCafe = tmp.equalsIgnoreCase("true");
    		
    		this.currentResort = item;
    		this.resorts.add(item);
    	}
    	// Picture node is active
    	else if (localName.equals("Picture") && this.currentResort != null) {
    		// Start converting the character stream in a string
    		this.startText();
    	}
    	// Country code is active
    	else if (localName.equals("Country") && this.currentResort != null) {
    		this.currentResort.countryCode = attrs.getValue("code");
    	}
    	// Rate Description and LongInfo nodes
    	else if( (localName.equals("Description") || localName.equals("LongInfo")) && this.currentRate != null ) { 
    		// Start converting the character stream in a string
    		this.startText();
    	}
    	// Various Resort nodes that come in plain text, supported by the same logic
    	else if ((localName.equals("Name") || localName.equals("Address") 
    				  || localName.equals("City") || localName.equals("Email")
    				  || localName.equals("Telephone") || localName.equals("TagLine")
    				  || localName.equals("Description") || localName.equals("Restaurant")
    				  || localName.equals("Rooms") || localName.equals("Cafe")
    				  || localName.equals("WebAddress")  || localName.equals("Features") )
    				  && this.currentResort != null) {
    		// Start converting the character stream in a string
    		this.startText();
    	}
    	// New room available
    	else if (localName.equals("Room") && this.currentResort != null) {
    		// Created on the first Room, so a resort with no Room keeps null rather than an empty
    		// list.
    		if(this.currentResort.availableRooms == null) this.currentResort.availableRooms = new ArrayList<AvailableRoom>(5);
    		
    		// Create the new room
    		AvailableRoom item = new AvailableRoom();

    		// attrs extract
    		String temp;
    		
    		// Rate Code
    		item.rateCode = attrs.getValue("rateCode");
    		// Room Type
    		item.roomType = attrs.getValue("roomType");
    		// VAT inlcuded. Assume false
    		temp = attrs.getValue("vatIncluded");
    		item.vatIncluded = temp != null && temp.equalsIgnoreCase("true");
    		// total Price
    		item.totalPrice = attrs.getValue("totalPrice");
    		// Daily price
    		item.dailyPrice = attrs.getValue("dailyPrice");
    		// Compared Total Price
    		item.comparedTotalPrice = attrs.getValue("comparedTotalPrice");
    		// Compared Daily Price
    		item.comparedDailyPrice = attrs.getValue("comparedDailyPrice");
    		// is best match
    		temp = attrs.getValue("bestMatch");
    		item.bestMatch = temp != null && temp.equalsIgnoreCase("true");
    		// Rooms Count
    		temp = attrs.getValue("roomsCount");
    		if(temp != null) {
    			// Unlike getInt, a non-numeric value throws NumberFormatException here and stops
    			// the parse.
    			item.roomsCount = Integer.parseInt(temp);
    			// The colour is read only when a count is given.
    			item.roomsCountColor = attrs.getValue("roomsCountColor");
    		}
    		else {
    			item.roomsCount = 0;
    		}	
    		
    		// Points
    		temp = attrs.getValue("points");
    		// Rate includes breakfast
    		String breakfastYes = attrs.getValue("rateIncludesBreakfast");
    		// Missing or empty keeps the default. Otherwise only "true" (case ignored) gives true.
    		if(breakfastYes != null && !breakfastYes.equals(""))
    			item.rateIncludesBreakfast = Boolean.parseBoolean(breakfastYes);
    		this.currentRoom = item;
    		// Only presence counts: points="false" still yields true.
    		item.points = (temp == null) ? false : true;
    		this.currentResort.availableRooms.add(item);
    	}
    	// New rate available
    	else if (localName.equals("Rate") && this.currentResort != null) {
    		if(this.currentResort.availableRates == null) this.currentResort.availableRates = new ArrayList<AvailableRate>(4);
    		
    		// Create the new rate
    		AvailableRate item = new AvailableRate();
    		
    		// attrs extract
    		// Rate Code
    		item.rateCode = attrs.getValue("code");
    		// Routes later Description and LongInfo elements to this rate until the Rate end tag.
    		currentRate = item;
    		
    		this.currentResort.availableRates.add(item);
    	}
    	// Available breakfast package
    	else if ((localName.equals("AvailableAdultBreakfast") || localName.equals("AvailableChildBreakfast")) && currentRoom != null) {
    		// Create the breakfast object
    		Breakfast item = new Breakfast();
    		
    		// attrs extract
    		// productCode
    		item.productCode = attrs.getValue("productCode");
    		// currency
    		item.currency = attrs.getValue("currency");
    		// unitPrice
    		item.unitPrice = attrs.getValue("unitPrice");
    		
    		// A second breakfast element of the same kind in one Room replaces the first.
    		if(localName.equals("AvailableAdultBreakfast")) {
    			item.type = "AvailableAdultBreakfast";
    			currentRoom.breakfastAdult = item;
    		}
    		else if(localName.equals("AvailableChildBreakfast")) {
    			item.type = "AvailableChildBreakfast";
    			currentRoom.breakfastChild = item;
    		}
    	}
    	// ReservationWindowInformation
    	else if (localName.equals("ReservationWindowInformation")) {
    		this.startText();
    	}
    }

    
    // Parses an int attribute, returning 0 when it is missing or invalid
    public static int getInt(String name, Attributes attrs) {
	    // Returns 0 for a missing, empty or invalid value, so callers cannot tell 0 from failure;
	    // "12a" gives 0 plus a warning.
	    String tmp = attrs.getValue(name);
	    int result = 0;
	    if(tmp != null && tmp.length() > 0) {
	    	try 
	    	{
	    		result = Integer.parseInt(tmp);
	    	}
	    	catch(Exception e) 
	    	{
	    		Log.w("Parse", "Cannot parse " + name);
	    	}
	    }
	    
	    return result;
    }

    public static long getLong(String name, Attributes attrs) {
	    String tmp = attrs.getValue(name);
	    long result = 0;
	    if(tmp != null && tmp.length() > 0) {
	    	try 
	    	{
	    		result = Long.parseLong(tmp);
	    	}
	    	catch(Exception e) 
	    	{
	    		Log.w("Parse", "Cannot parse " + name);
	    	}
	    }
	    
	    return result;
    }
    
    /**
     * Same rule as getInt: missing, empty or invalid gives 0.0. "1e3" parses to 1000.0.
     */
    public static double getDouble(String name, Attributes attrs) {
    	String tmp = attrs.getValue(name);
	    double result = 0.0;
	    if(tmp != null && tmp.length() > 0) {
	    	try 
	    	{
	    		result = Double.parseDouble(tmp);
	    	}
	    	catch(Exception e) 
	    	{
	    		Log.w("Parse", "Cannot parse " + name);
	    	}
	    }
	    
	    return result;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
    	// Detach from the resort
    	if (localName.equals("Resort")) {
    		// After this, resort-only elements are ignored until the next Resort starts.
    		this.currentResort = null;
    	}
    	// Rate
    	else if(localName.equals("Rate")) {
    		this.currentRate = null;
    	}
    	// Reservation window info
    	else if(localName.equals("ReservationWindowInformation")) {
    		this.reservationWindowInformation = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("Feature") && this.currentFeature != null) {
    		this.currentFeature.description = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	// Rate description
    	else if(localName.equals("Description") && this.currentRate != null) {
    		// Checked before the resort Description branch, so inside a Rate the text goes to the
    		// rate. Once Rate closes, currentRate is null and Description falls through to the
    		// resort.
    		this.currentRate.description = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	// Rate Long Info
    	else if(localName.equals("LongInfo") && this.currentRate != null) {
    		this.currentRate.longInfo = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	// Picture is ended
    	else if (localName.equals("Picture") && this.currentResort != null && this.text != null) {
    		// Is this the first time i come here?
    		if (this.currentResort.pictures == null) this.currentResort.pictures = new ArrayList<String>();
    		this.currentResort.pictures.add(Utilities.unformatXml(this.text));
    		this.text = null;
    	}
    	// Deal with all Resort attributes now.
    	// Description, Restaurant, Rooms and Cafe keep the text buffer open
    	else if(localName.equals("Description") && this.currentResort != null && this.text != null) {
    		// The buffer is not cleared here, so characters arriving after this end tag keep being
    		// appended until the next element calls startText.
    		this.currentResort.description = Utilities.unformatXml(this.text);
    	}
    	else if(localName.equals("Restaurant") && this.currentResort != null && this.text != null) {
    		this.currentResort.restaurant = Utilities.unformatXml(this.text);
    	}
    	else if(localName.equals("Rooms") && this.currentResort != null && this.text != null) {
    		this.currentResort.rooms = Utilities.unformatXml(this.text);
    	}
    	else if(localName.equals("Cafe") && this.currentResort != null && this.text != null) {
    		this.currentResort.cafe = Utilities.unformatXml(this.text);
    	}
    	else if(localName.equals("TagLine") && this.currentResort != null && this.text != null) {
    		this.currentResort.tagLine = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("Email") && this.currentResort != null && this.text != null) {
    		this.currentResort.email = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("Telephone") && this.currentResort != null && this.text != null) {
    		this.currentResort.phone = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	// Codes for the Features associated to each hotel
    	else if(localName.equals("Features") && this.currentResort != null && this.text != null) {
    		this.currentResort.featuresCodes = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("Name") && this.currentResort != null && this.text != null) {
    		this.currentResort.name = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("Address") && this.currentResort != null) {
    		this.currentResort.address = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("City") && this.currentResort != null) {
    		this.currentResort.city = Utilities.unformatXml(this.text);
    		this.text = null;
    	}
    	else if(localName.equals("WebAddress") && this.currentResort != null && this.text != null) {
    		// Stored as raw text, without the unformatXml pass the other fields get.
    		this.currentResort.webaddress = this.text.toString();
    		this.text = null;
    	}
    	// Room
    	else if (localName.equals("Room") && currentRoom != null) {
    		// Breakfast elements after this are ignored until the next Room.
    		currentRoom = null;
    	}

    }

    
    /**
     * SAX may deliver one text node in several chunks, so chunks are appended. Text is collected
     * only while a buffer is open.
     */
    @Override
    public void characters(char ch[], int start, int length) {
    	// If we are making a text element, we need to add text here
    	if(text != null ) this.text.append(ch, start, length);
    }
    
    // Starts collecting character data
    private void startText()
    {
    	// Replaces any earlier buffer, discarding text not yet consumed.
    	this.text = new StringBuilder();
    }
}
