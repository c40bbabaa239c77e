/*
 * Asks for the price and conditions of one room type and rate code at a resort. If the status is
 * Available, it fills a new details object on the room and hands the room to the target. The
 * static runNow sets the resort, room and target on a new instance, then the private runNow posts
 * the request, and the Handler passes the reply to parse. The statuses Timeout and Unavailable
 * have their own target calls, and any other outcome counts as a network error.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.AvailableRoomDetails;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.parsers.RateDetailsXmlParser;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.webservices.interfaces.IRateDetailsTarget;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RateDetails extends Webservice {

	/**
	 * The target must be non-null, since it is called without a null check.
	 */
	public static void runNow(final Resort aResort,
			final AvailableRoom aRoom, final IRateDetailsTarget aTarget,
			final Context aContext) {
		RateDetails rateDetails = new RateDetails();
		rateDetails._resort = aResort;
		rateDetails._room = aRoom;
		rateDetails._target = aTarget;
		rateDetails.runNow(aContext);
	}

	private void runNow(final Context aContext) {
		StringBuilder sb = new StringBuilder();

		// Put into the scenarioId attribute as it is. If the resort has no scenario id, the
		// attribute text is "null".
		String scenarioId = _resort.scenarioId;

		sb.append("<ResortCode>").append(_resort.code).append(
				"</ResortCode>").append("<RoomType>").append(_room.roomType)
				.append("</RoomType>").append("<RateCode>")
				.append(_room.rateCode).append("</RateCode>");
		
		// The third argument holds extra attributes for the request element and ends with the
		// closing bracket; termsAndConditions is always requested.
		StringBuilder request = constructStructure(aContext, sb, " scenarioId=\"" + scenarioId + "\" termsAndConditions=\"true\">");

		HttpConnection c = new HttpConnection(new Handler() {
			public void handleMessage(final Message aMsg) {
				// 2: response received, 1: HTTP error
				if (aMsg.what == 2) {
					parse((String) aMsg.obj, aContext);
				} else if (aMsg.what == 1) {
					// An HTTP error goes straight to the target. Other message codes are ignored.
					_target.rateDetailsNetworkError();
				}
			}
		});
		c.post(HttpConnection.getUrl("ratedetails", true), request.toString(),
				"http://booking.example/m/RateDetails");
	}

	private void parse(final String aXML, final Context aContext) {
		RateDetailsXmlParser parser = new RateDetailsXmlParser();
		if (aXML != null) {
			// The full reply is logged before parsing.
			Log.d("Xml", "Xml response URLRUL" + aXML);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				InputSource is = new InputSource(new StringReader(aXML));
				xr.parse(is);
			} catch (Exception e) {
				Log.e("Xml", String.valueOf(e.getMessage()), e);
				_target.rateDetailsNetworkError();
				return;
			}
		}

		// Status values are compared exactly, including case.
		if (parser.status.equals("Timeout")) {
			ALog.i(getClass(), "result.status.equals(Timeout)");
			_target.rateDetailsTimeout();
		} else if (parser.status.equals("Unavailable")) {
			ALog.i(getClass(), "result.status.equals(Unavailable)");
			_target.rateDetailsUnavailable(_room);
		} else if (parser.status.equals("Available")) {
			ALog.i(getClass(), "result.status.equals(Available)");
			// A new details object replaces any earlier details on the room, so the fields come
			// only from this reply.
			_room.details = new AvailableRoomDetails();
			_room.details.totalPriceWithVat = parser.total;
			_room.details.totalPriceWithoutVat = parser.totalExVat;
			_room.details.vat = parser.vat;
			_room.details.rateConditions = parser.rateConditions;
			_room.details.guaranteeCode = parser.guaranteeCode;
			_room.details.cityTaxLabel = parser.cityTaxLabel;
			_room.details.requiresCreditCard = parser.requiresCreditCard;
			_room.details.requiresSeriesCode = parser.requiresSeriesCode;
			_room.details.allowedCcTypes = parser.allowedCcTypes;
			
			// The terms go into the current search criteria, and reservationData is created if it
			// is missing, so later steps can read them there.
			if (parser.termsAndConditions != null) {
				SearchCriteria sc = SearchCriteria.getCurrent(aContext);
				
				if (sc.reservationData == null) {
					sc.reservationData = new ReservationData();
				}
				
				sc.reservationData.termsAndConditions = parser.termsAndConditions;
			}
			
			_target.rateDetailsSet(_room);
		} else {
			_target.rateDetailsNetworkError();
		}
	}

	/**
	 * These three fields are set by the static runNow before the request is sent.
	 */
	private Resort _resort;
	private AvailableRoom _room;

	private IRateDetailsTarget _target;

	@Override
	public String getServiceName() {
		return "RateDetailsRequest";
	}
}
