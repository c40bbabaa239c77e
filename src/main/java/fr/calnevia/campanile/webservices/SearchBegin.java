/*
 * Builds and posts the asynchronous hotel-availability search request, then turns the XML reply
 * into calls on an IAvailabilitySearchProcessor. beginSearchForAvailability and getMoreResorts
 * each build request text from their arguments and the current SearchCriteria, wrap it with
 * constructStructure, and post it through HttpConnection. The reply comes back on a Handler and
 * goes to parse, run on a fresh SearchBegin that holds the target. parse records bookmarks, stores
 * or fills in resort data in PersistedResorts, and picks one target callback from the reply
 * status. A Results reply that has no resorts yet is handed to SearchContinue for polling.
 */
package fr.calnevia.campanile.webservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Location;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.parsers.AvailabilityXmlParser;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SearchBegin extends Webservice {
	/**
	 * Listener for the reply. It is set only on the per-request instance created inside the two
	 * request methods, and parse reads it for every outcome.
	 */
	private IAvailabilitySearchProcessor _target;
	
	/**
	 * Escapes markup characters such as <, > and & with TextUtils.htmlEncode, so user text cannot
	 * break the XML request; null passes through as null.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	// Recherche avec getInfosNow=true
	public Handler beginSearchForAvailability(String location, String country, final GeoLocation geo, Date startDate, int nbNights, int nbAdults, int nbChildren, int maxResorts, final IAvailabilitySearchProcessor target, final Context context) {
		// Locale.ENGLISH keeps the date digits and layout fixed whatever the device locale; the
		// pattern gives a four-digit year, then month and day, joined by hyphens.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		
		// The request is built in two parts: contentStart holds the child elements and contentEnd
		// holds attribute text ending in '>'. Both are handed to constructStructure, which returns
		// the full request.
		StringBuilder contentStart = new StringBuilder(200);
		StringBuilder contentEnd = new StringBuilder(400);
		
		contentEnd.append(" getInfosNow=\"true\"");
		// maxResorts is sent only above 15: with 20 the text gets maxResorts="20", while with 10
		// or 15 the attribute is left out.
		if (maxResorts > 15) {
			contentEnd.append(" maxResorts=\"").append(maxResorts).append("\"");
		}
		contentEnd.append(">");
		
		// A text location takes precedence over coordinates, and when both are null no Location
		// element is written. The place name has control characters stripped before it is escaped.
		if (location != null) {
			contentStart.append("<Location countryCode=\"").append(xmlText(country)).append("\">").append(xmlText(Utilities.cleanString(location))).append("</Location>");
		} else if (geo != null) {
			contentStart.append("<Location latitude=\"").append(geo.latitude).append("\" longitude=\"").append(geo.longitude).append("\" />");
		}
		
		contentStart.append("<Arrival>").append(sdf.format(startDate)).append("</Arrival>");
		contentStart.append("<Duration>").append(nbNights).append("</Duration>");
		// NameId is always written, falling back to 0 when there is no reservation data or its id
		// is 0. The loyalty card, card type and corporate id below are written only when
		// non-empty.
		SearchCriteria localSearchCriteria = SearchCriteria.getCurrent(context);
	    if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.helhoNameId != 0) {
			contentStart.append("<NameId>").append(localSearchCriteria.reservationData.helhoNameId).append("</NameId>");
		} else {
			contentStart.append("<NameId>0</NameId>");
		}
	    if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.helhoCardNumber != null && localSearchCriteria.reservationData.helhoCardNumber.length() > 0) {
            contentStart.append("<LoyaltyCard>").append(xmlText(localSearchCriteria.reservationData.helhoCardNumber)).append("</LoyaltyCard>");
        }
	    if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.helhoCardType != null && localSearchCriteria.reservationData.helhoCardType.length() > 0) {
            contentStart.append("<LoyaltyCardType>").append(xmlText(localSearchCriteria.reservationData.helhoCardType)).append("</LoyaltyCardType>");
        }
	    if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.corporateId != null && localSearchCriteria.reservationData.corporateId.length() > 0) {
            contentStart.append("<CorporateId>").append(xmlText(localSearchCriteria.reservationData.corporateId)).append("</CorporateId>");
        }
		contentStart.append("<Legs>");
		contentStart.append("<Room adults=\"").append(nbAdults).append("\" children=\"").append(nbChildren).append("\"");
		// The blank check uses the trimmed code, so a code made only of spaces is left out, but a
		// code that passes is sent untrimmed.
		if (localSearchCriteria.getPromoCode() != null && localSearchCriteria.getPromoCode().trim().length() > 0) {
			contentStart.append(" promotionalCode=\"").append(xmlText(localSearchCriteria.getPromoCode())).append("\"");
		}
		contentStart.append("/>");
		contentStart.append("</Legs>");
		
		PersistedResorts resortsInfos = PersistedResorts.getCurrent(context);

		// En recherche géolocalisée avec une position connue, on envoie les hôtels récents proches de cette position
		ArrayList<String> hotelCodes;
		// Recent resorts near the position are asked for only when there is no text location and
		// both coordinates are non-zero. A point with latitude or longitude exactly 0 takes the
		// other branch, which passes (0, 0).
		if (location == null && geo != null && geo.latitude != 0 && geo.longitude != 0) {
			hotelCodes = resortsInfos.getRecentResortCodesNear(geo.latitude, geo.longitude);
		} else {
			hotelCodes = resortsInfos.getRecentResortCodesNear(0.0F, 0.0F);
		}
		// Codes are joined with commas and no leading separator, so codes A1 and B2 give
		// <KnownResorts>A1,B2</KnownResorts>. An empty or null list writes no element, and codes
		// are appended without escaping.
		if (hotelCodes != null && hotelCodes.size() > 0) {
			contentStart.append("<KnownResorts>");
			boolean first = true;
			for (String s : hotelCodes) {
				if (!first) {
					contentStart.append(",");
				} else {
					first = false;
				}
				contentStart.append(s);
			}
			contentStart.append("</KnownResorts>");
		}

		StringBuilder xmlRequest = constructStructure(context, contentStart, contentEnd.toString());
		
		// A new instance carries this call's target, so the reply of each request reaches the
		// listener it was sent with.
		final SearchBegin searchBegin = new SearchBegin();
		searchBegin._target = target;
		
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread.
		HttpConnection http = new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 2 : réponse reçue, 1 : erreur réseau
				if (msg.what == 2) {
					final String content = (String)msg.obj;
					Log.d("Xml", content);
					searchBegin.parse(content, context);
				} else if (msg.what == 1) {
					searchBegin._target.availabilitySearchWithNetworkError();
				}
			}
		});
		
		ALog.i(getClass(), "SearchBegin request => " + xmlRequest.toString());
		return http.post(HttpConnection.getUrl("search.begin", true), xmlRequest.toString(), "http://louvre-hotels.com/m/AsyncSearchBegin");
	}
	
	// Recherche avec getInfosNow=true
    public void getMoreResorts(String helhoScenarioId, final GeoLocation geo, final IAvailabilitySearchProcessor target, final Context context) {
        // Continues an earlier search identified by helhoScenarioId. Unlike
        // beginSearchForAvailability, it sends no dates, rooms or known resorts, and it returns
        // nothing. PersistedResorts.cleanResortsBeforeRequest runs before any of the request is
        // built.
        PersistedResorts.cleanResortsBeforeRequest(context);

        StringBuilder contentStart = new StringBuilder(200);
        StringBuilder contentEnd = new StringBuilder(400);
        contentEnd.append(" getInfosNow=\"true\" scenarioId=\"").append(xmlText(helhoScenarioId)).append("\">");
        
        // Coordinates are sent only when both are non-zero; otherwise the request has no Location
        // element.
        if (geo != null && geo.latitude != 0 && geo.longitude != 0) {
			contentStart.append("<Location latitude=\"").append(geo.latitude).append("\" longitude=\"").append(geo.longitude).append("\" />");
		}
		
		SearchCriteria localSearchCriteria = SearchCriteria.getCurrent(context);
		if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.helhoNameId != 0) {
			contentStart.append("<NameId>").append(localSearchCriteria.reservationData.helhoNameId).append("</NameId>");
        } else {
            contentStart.append("<NameId>0</NameId>");
        }
		if (localSearchCriteria.reservationData != null && localSearchCriteria.reservationData.corporateId != null && localSearchCriteria.reservationData.corporateId.length() > 0) {
            // Here the corporate id also has control characters stripped before it is escaped.
            contentStart.append("<CorporateId>").append(xmlText(Utilities.cleanString(localSearchCriteria.reservationData.corporateId))).append("</CorporateId>");
        }
		
		StringBuilder xmlRequest = constructStructure(context, contentStart, contentEnd.toString());

		final SearchBegin searchBegin = new SearchBegin();
		searchBegin._target = target;
		
		HttpConnection http = new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 2 : réponse reçue, 1 : erreur réseau
				if (msg.what == 2) {
					final String content = (String)msg.obj;
					searchBegin.parse(content, context);
				} else if (msg.what == 1) {
					target.availabilitySearchWithNetworkError();
				}
			}
		});
		
		Log.d("aaaa", "::::XMLRequest" + xmlRequest.toString());
		http.post(HttpConnection.getUrl("search.begin", true), xmlRequest.toString(), "http://louvre-hotels.com/m/AsyncSearchBegin");
	}	

	private void parse(String xmlResponse, Context context) {
		AvailabilityXmlParser xmlHelper = new AvailabilityXmlParser();
		// If xmlResponse is null, parsing is skipped and the checks below run on an unfilled
		// parser. A parse exception reports a network error and stops before any other callback or
		// the dialog.
		if (xmlResponse != null) {
			Log.d("SearchBeginXml: ", "date: " + xmlResponse);
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(xmlHelper);
				xr.parse(new InputSource(new StringReader(xmlResponse)));
			} catch (Exception e) {
				Log.e("Xml", String.valueOf(e.getMessage()));
				_target.availabilitySearchWithNetworkError();
				return;
			}	
		}
		
		SearchCriteria localSearchCriteria = SearchCriteria.getCurrent(context);
		// Only a reply with exactly one location is handled here; several locations are left to
		// the AmbiguousLocation status below.
		if (xmlHelper.locations != null && xmlHelper.locations.size() > 0) {
			if (xmlHelper.locations.size() == 1) {
				Location tempLocation = xmlHelper.locations.get(0);

				// For a text search, the server's address is bookmarked and reported to the target
				// as a correction when it is flagged correct and is non-empty. Otherwise the text
				// the user typed is bookmarked.
				if (localSearchCriteria.searchKind == SearchCriteria.SearchKindLocation) {
					String bookmarkName = null;
					if (tempLocation.correct && tempLocation.address != null && tempLocation.address.length() > 0) {
						bookmarkName = tempLocation.address;
						_target.availabilitySearchCorrectLocation(bookmarkName);
					} else {
						bookmarkName = localSearchCriteria.getLocation();
					}
					localSearchCriteria.addBookmark(bookmarkName, localSearchCriteria.getCountry(), context);
				} else if (localSearchCriteria.searchKind != SearchCriteria.SearchKindFavoriteHotel && localSearchCriteria.searchKind != SearchCriteria.SearchKindNearMe && localSearchCriteria.searchKind != SearchCriteria.SearchKindOnAMap) {
					_target.availabilitySearchLocationCanBe(xmlHelper.locations);
					return;
				}
				
				// A near-me search with a single location is bookmarked under the name near_me.
				if (localSearchCriteria.searchKind == SearchCriteria.SearchKindNearMe) {
					localSearchCriteria.addBookmark("near_me", localSearchCriteria.getCountry(), context);
				}
			}
		}
		
		// Message d'information à afficher si aucun hôtel n'est encore consulté
		String privacyMsg = null;
		// The reservation-window message is kept only while no resort is being viewed. It is shown
		// in a dialog after the status has been handled.
		if (localSearchCriteria.getViewedResort() == null) {
			privacyMsg = xmlHelper.reservationWindowInformation;
		}
			
		// A missing or empty status counts as a network error.
		if (xmlHelper.status == null || xmlHelper.status.length() == 0) {
			_target.availabilitySearchWithNetworkError();
		} else {
			if (xmlHelper.status.equalsIgnoreCase("Results")) {	
				if (xmlHelper.resorts != null) {
					for (Resort resort : xmlHelper.resorts) {
						PersistedResorts resortsInfos = PersistedResorts.getCurrent(context);
						// Resorts that carry a brand are stored or updated as they are. Those
						// without a brand are filled in from the stored resort with the same code.
						if (resort.brand != null) {
							resortsInfos.updateOrAddResortInfos(resort);
						} else {
							Resort resortRef = resortsInfos.getResortWithCode(resort.code);
							resort.copyFromResort(resortRef);
						}
					}
					_target.availabilitySearchResortsReceived(xmlHelper.resorts, xmlHelper.newResultsInMs, true, xmlHelper.moreResortsAvailable, privacyMsg, xmlHelper.scenarioId);
				} else {
					// A Results status with no resort list hands over to SearchContinue. It asks
					// again after the reply's wait time, using its scenario id, and reports to the
					// same target.
					SearchContinue.runAfterBegin(xmlHelper.newResultsInMs, xmlHelper.scenarioId, _target, context);
				}
			} else if (xmlHelper.status.equalsIgnoreCase("AmbiguousLocation")) {
				_target.availabilitySearchLocationCanBe(xmlHelper.locations);
				// For text searches the typed location is bookmarked as well as the choices being
				// offered.
				if (localSearchCriteria.searchKind == SearchCriteria.SearchKindLocation) {
					localSearchCriteria.addBookmark(localSearchCriteria.getLocation(), localSearchCriteria.getCountry(), context);
				}
			} else if (xmlHelper.status.equalsIgnoreCase("UnknownLocation")) {
				_target.availabilitySearchLocationNotFound();
			} else if (xmlHelper.status.equalsIgnoreCase("NoResort")) {
				_target.availabilitySearchNoResort();
			} else {
				// Any other status value counts as a network error.
				_target.availabilitySearchWithNetworkError();
			}
		}
		
		// The dialog follows whichever status callback ran, even an error one. context must be an
		// Activity, as it is cast for the isFinishing check, and nothing is shown while that
		// activity is finishing.
		if (privacyMsg != null) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_message);
			((TextView) dialog.findViewById(R.id.dm_message_tv)).setText(privacyMsg);
			((Button) dialog.findViewById(R.id.dm_ok_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			if (!((Activity)context).isFinishing()) {
				dialog.show();
			}
		}
	}

	@Override
	public String getServiceName() {
		return "AsyncSearchBeginRequest";
	}
}
