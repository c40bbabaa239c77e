/*
 * SAX handler that builds the result of an async availability search, from either the begin reply
 * or a continue reply. startElement creates model objects as elements open and keeps the one being
 * filled in a current field for the resort, room, rate, location and feature. endElement moves
 * buffered text into those objects and clears the current pointers. characters appends into the
 * buffer that startText opens. Which object a shared child such as Address or Description belongs
 * to depends on which pointer is non-null and on the order of the else-if checks. Lists are
 * created on first need, so resorts and locations stay null when no such element appears.
 */
package fr.calnevia.campanile.parsers;

import android.util.Log;

import fr.calnevia.campanile.model.AvailableRate;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Breakfast;
import fr.calnevia.campanile.model.Feature;
import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.webservices.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse availability search result
 */
public class AvailabilityXmlParser extends DefaultHandler {
	
	/**
	 * Holds char elements of a tag
	 */
	private StringBuilder text;
	
	/**
	 * Current Room
	 */
	private AvailableRoom currentRoom;
	
	/**
	 * Set by each Result and cleared only when a Resort element closes; Resort, Picture, Country,
	 * Room, Rate and text children update whatever it points to.
	 */
	private Resort currentResort;
	private Location currentLocation;
	private Feature currentFeature;	
	/**
	 * Non-null between a Rate start and end, so Description and LongInfo go to the rate instead of
	 * the resort.
	 */
	private AvailableRate currentRate;
	
	
	/**
	 * the results
	 */
	public String status;
	/**
	 * Left null when the attribute never appears, so callers can tell unknown from false.
	 */
	public Boolean moreResortsAvailable;
	public String reservationWindowInformation;
	/**
	 * 0 when the attribute is missing or not an integer, via getInt.
	 */
	public Integer newResultsInMs;
	/**
	 * Taken from the first reply element that carries it; every later Result copies it into its
	 * resort.
	 */
	public String scenarioId;
	
	public ArrayList<Resort> resorts;
	public ArrayList<Feature> features;
	public ArrayList<Location> locations;
	
	
	/**
	 * used when a tag starts
	 */
	public void startElement (String uri, String localName, String name,
			Attributes attributes)
	{
		// Begin and continue replies both refresh status and the poll delay; moreResortsAvailable
		// only changes when the attribute is present.
		if (localName.equals("AsyncSearchBeginResult") || localName.equals("AsyncSearchContinueResult") ) {
			status = attributes.getValue("status");
			// Once set, a later reply cannot replace the scenario id.
			if (scenarioId == null){
				scenarioId = attributes.getValue("scenarioId");
				if (scenarioId != null){
					ALog.i(getClass(), "scenarioID: " + scenarioId);
				}
			}
			String temp = attributes.getValue("moreResortsAvailable");
			if (temp != null)
				moreResortsAvailable = temp.equalsIgnoreCase("true");
			newResultsInMs = getInt("newResultsInMs", attributes);
		} else if (localName.equals("Location") ){
			if (locations == null) {
				locations = new ArrayList<Location>(10);
			}		
			Location loc = new Location();
			loc.latitude = getDouble("latitude", attributes);
			loc.longitude = getDouble("longitude", attributes);
			String temp = attributes.getValue("correct");
			if (temp != null)
				loc.correct = temp.equalsIgnoreCase("true");
			// Address and Area read currentLocation until this Location element ends.
			currentLocation = loc;
			locations.add(loc);
		}
		else if (localName.equals("Feature") ){
			if (features == null) {
				features = new ArrayList<Feature>(10);
			}			
			Feature feature = new Feature();
			feature.code = attributes.getValue("code");
			currentFeature = feature;
			features.add(feature);
			// The feature's body text becomes its description when the element closes.
			startText();
		} else if (localName.equals("Result")) {
			if (resorts == null) {
				resorts = new ArrayList<Resort>(9);
			}			
			Resort resort = new Resort();
			resort.receptionTimeStamp  = new Date();
			// A Result seen before any begin or continue element gets a null scenarioId.
			resort.scenarioId = scenarioId;
			
			resort.code = attributes.getValue("resortCode");
			resort.minPrice = attributes.getValue("minPrice");
			resort.label = attributes.getValue("label");
			resort.distance = getInt("distance", attributes);
			// availablilityKnown separates an absent isAvailable attribute from an explicit false.
			String temp = attributes.getValue("isAvailable");
			if (temp != null){
				resort.isAvailable = temp.equalsIgnoreCase("true");
				resort.availablilityKnown = true;
			} else 
				resort.availablilityKnown = false;
			
			resort.minComparedPrice = attributes.getValue("minComparedPrice");
			// Every resort shares this one list object, so features parsed later in the reply are
			// also visible through each resort's allFeatures.
			if (features == null) {
				features = new ArrayList<Feature>(10);
			}
			resort.allFeatures = features;
			
			currentResort = resort;
			resorts.add(resort);
		} else if ((localName.equals("Resort")) && (currentResort != null)){
			String temp =  attributes.getValue("code");
			if (temp != null)
				currentResort.code = temp;
			// Parsed as double, then narrowed to float for the model.
			float f = (float) getDouble("latitude", attributes);
			if (f != 0){
				currentResort.latitude = f;
			}
			f = (float) getDouble("longitude", attributes);
			if (f != 0){
				currentResort.longitude = f;
			}
			temp = attributes.getValue("wifi");
			if (temp != null)
				currentResort.wifi = temp.equalsIgnoreCase("true");
			temp = attributes.getValue("BAR");
			if (temp != null)
				currentResort.BAR = temp.equalsIgnoreCase("true");
			int i = getInt("distance", attributes);
			if (i > 0)
				currentResort.distance = i;
			temp = attributes.getValue("brand");
			if (temp != null)
				currentResort.brand = temp;		
			temp = attributes.getValue("usePeluni");
			if (temp != null)
				currentResort.usePeluni = temp.equalsIgnoreCase("true");	
			temp = attributes.getValue("newGen");
			if (temp != null)
				currentResort.newGen = temp.equalsIgnoreCase("true");
			temp = attributes.getValue("PMS");
			if (temp != null)
				currentResort.PMS = temp.equalsIgnoreCase("true");
			temp = attributes.getValue("LeCafe");
			if (temp != null)
				currentResort.LeCafe = temp.equalsIgnoreCase("true");
		} else if (localName.equals("Picture") && (currentResort != null)){
			startText();
		} else if (localName.equals("Country") && (currentResort != null)){
			currentResort.countryCode = attributes.getValue("code");
		} else if ((localName.equals("Address") || localName.equals("Area")) && (currentLocation != null)){
			startText();
		} else if ((localName.equals("Description") || localName.equals("LongInfo")) && (currentRate != null)){
			startText();
		} else if ((localName.equals("Name") || localName.equals("Address") || localName.equals("City") || localName.equals("Email") ||
				localName.equals("Telephone") || localName.equals("TagLine") || localName.equals("Description") ||
				localName.equals("Restaurant") || localName.equals("Rooms") || 
				localName.equals("Cafe") || localName.equals("WebAddress") ||
				localName.equals("Features")) && (currentResort != null)){
			startText();
		} else if (localName.equals("Room") && (currentResort != null)) {
			if (currentResort.availableRooms == null) {
				currentResort.availableRooms = new ArrayList<AvailableRoom>(5);
			}
			// This local shadows the field; the field is set once attributes are read, which lets
			// breakfast elements attach to this room.
			AvailableRoom currentRoom = new AvailableRoom();
			currentRoom.rateCode = attributes.getValue("rateCode");
			currentRoom.roomType = attributes.getValue("roomType");
			String temp =  attributes.getValue("vatIncluded");
			// vatIncluded and bestMatch are false when the attribute is absent.
			currentRoom.vatIncluded = (temp != null && temp.equalsIgnoreCase("true"));			
			currentRoom.totalPrice = attributes.getValue("totalPrice");
			currentRoom.dailyPrice = attributes.getValue("dailyPrice");
			currentRoom.comparedTotalPrice= attributes.getValue("comparedTotalPrice");
			currentRoom.comparedDailyPrice = attributes.getValue("comparedDailyPrice");
			temp =  attributes.getValue("bestMatch");
			currentRoom.bestMatch = (temp != null && temp.equalsIgnoreCase("true"));			
			// roomsCountColor is read only with a count; Integer.parseInt is used directly, so a
			// non-numeric count throws NumberFormatException.
			temp =  attributes.getValue("roomsCount");
			if( temp != null ){
				currentRoom.roomsCount = Integer.parseInt(temp);
				currentRoom.roomsCountColor = attributes.getValue("roomsCountColor");
			}else{
				currentRoom.roomsCount = 0;
			}
						
			String points =  attributes.getValue("points");
			String rateInlcudesBreakfast =  attributes.getValue("rateIncludesBreakfast");
			// parseBoolean yields true only for a case-insensitive "true"; an absent or empty
			// attribute keeps the model default.
			if( rateInlcudesBreakfast != null && !rateInlcudesBreakfast.equals("") )
				currentRoom.rateIncludesBreakfast = Boolean.parseBoolean(rateInlcudesBreakfast);
			
			this.currentRoom = currentRoom;
			// Only the presence of points matters: points="" still sets true.
			currentRoom.points = points == null ? false : true;
			currentResort.availableRooms.add(currentRoom);
			
		} else if (localName.equals("Rate") && (currentResort != null)) {
			if (currentResort.availableRates == null) {
				currentResort.availableRates = new ArrayList<AvailableRate>(4);
			}
			AvailableRate currentRate = new AvailableRate();
			currentRate.rateCode = attributes.getValue("code");
			this.currentRate = currentRate;
			currentResort.availableRates.add(currentRate);
		}
		else if ( (localName.equals("AvailableAdultBreakfast") || localName.equals("AvailableChildBreakfast")) && currentRoom != null ) 
		{
			Breakfast breakfast = new Breakfast();
			breakfast.productCode = attributes.getValue("productCode");
			breakfast.currency = attributes.getValue("currency");
			breakfast.unitPrice = attributes.getValue("unitPrice");
			if( localName.equals("AvailableAdultBreakfast") ) {
				breakfast.type = "AvailableAdultBreakfast";
				currentRoom.breakfastAdult = breakfast;
			} else if ( localName.equals("AvailableChildBreakfast") ){
				breakfast.type = "AvailableChildBreakfast";
				currentRoom.breakfastChild = breakfast;
			} 
		} else if (localName.equals("ReservationWindowInformation")){
			startText();
		}			
	}

	
	/**
	 * Returns 0 for a missing, empty or unparseable attribute, logging only in the unparseable
	 * case; for example distance="12km" logs and yields 0, so callers cannot tell 0 from absent.
	 */
	public static int getInt(String name, Attributes attrs) {
		String res = attrs.getValue(name);
		if (res != null && res.length() > 0) {
			try {
				return Integer.parseInt(res);
			} catch (Exception e) {
				Log.w("Parse", "Cannot parse " + name);
			}
		}
		return 0;
	}
	
	/**
	 * Same contract as getInt, for long values.
	 */
	public static long getLong(String name, Attributes attrs) {
		String res = attrs.getValue(name);
		if (res != null && res.length() > 0) {
			try {
				return Long.parseLong(res);
			} catch (Exception e) {
				Log.w("Parse", "Cannot parse " + name);
			}
		}
		return 0;
	}
	
	/**
	 * Same fallback to 0; latitude="48.5" gives 48.5, while latitude="" gives 0 with no log.
	 */
	public static double getDouble(String name, Attributes attrs) {
		String res = attrs.getValue(name);
		if (res != null && res.length() > 0) {
			try {
				return Double.parseDouble(res);
			} catch (Exception e) {
				Log.w("Parse", "Cannot parse " + name);
			}
		}
		return 0;
	}
	
	@Override
	public void endElement (String uri, String localName, String name)
	{
		if (localName.equals("Resort") ) {
			// After this, Room, Rate or text elements that follow are not attached to any resort
			// until the next Result.
			currentResort = null;
		}
		else if (localName.equals("Rate") ) {
			currentRate = null;
		} else if (localName.equals("Location")) {
			currentLocation = null;
		} else if (localName.equals("ReservationWindowInformation")){
			reservationWindowInformation = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Feature") && (currentFeature != null)){
			currentFeature.description = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Description") && (currentRate != null)){
			currentRate.description = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("LongInfo") && (currentRate != null)){
			currentRate.longInfo = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Picture") && (currentResort != null) && (text != null)){
			if (currentResort.pictures == null) {
				currentResort.pictures = new ArrayList<String>();
			}
			currentResort.pictures.add(Utilities.unformatXml(text));
			text = null;
		} else if (localName.equals("Description") && (currentResort != null) && (text != null)){
			currentResort.description = Utilities.unformatXml(text);
		} else if (localName.equals("Restaurant") && (currentResort != null) && (text != null)){
			currentResort.restaurant = Utilities.unformatXml(text);
		} else if (localName.equals("Rooms") && (currentResort != null) && (text != null)){
			currentResort.rooms = Utilities.unformatXml(text);
		} else if (localName.equals("Cafe") && (currentResort != null) && (text != null)){
			currentResort.cafe = Utilities.unformatXml(text);
		} else if (localName.equals("TagLine") && (currentResort != null) && (text != null)){
			currentResort.tagLine = Utilities.unformatXml(text);
			text = null;
		}else if (localName.equals("Email") && (currentResort != null) && (text != null)){
			currentResort.email = Utilities.unformatXml(text);
			text = null;
		}else if (localName.equals("Telephone") && (currentResort != null) && (text != null)){
			currentResort.phone = Utilities.unformatXml(text);
			text = null;
		}else if (localName.equals("Features") && (currentResort != null) && (text != null)){
			currentResort.featuresCodes = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Name") && (currentResort != null) && (text != null)){
			currentResort.name = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Address") && (currentLocation != null) && (text != null)){
			currentLocation.address =  Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Area") && (currentLocation != null) && (text != null)){
			currentLocation.area = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("Address") && (currentResort != null)){
			currentResort.address = Utilities.unformatXml(text);
			text = null;
		} else if (localName.equals("City") && (currentResort != null)){
			currentResort.city = Utilities.unformatXml(text);
			text = null;
		}else if (localName.equals("WebAddress") && (currentResort != null) && (text != null)){
			// The web address is kept raw, without unformatXml.
			currentResort.webaddress = text.toString();
			text = null;
		} else if (localName.equals("Room") && (currentRoom != null)) { 
			// Clearing the room stops later breakfast elements from attaching to it.
			currentRoom = null;
		} 
	}
	
	/**
	 * Indicates characters within element
	 */
	@Override
	public void characters (char[] ch, int start, int length)
	{
		// Text outside a tracked element is dropped because the buffer is null.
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
