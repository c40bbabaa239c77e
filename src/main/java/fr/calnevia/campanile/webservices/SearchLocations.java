/*
 * Looks up place names for a typed location through a JSON service and returns them as
 * SearchLocation results to an IAvailabilityLocation listener. beginSearchForLocation builds the
 * URL from resource strings and sends a GET, and its reply Handler parses the acName array. Parse
 * and network failures are only logged, so in those cases the listener hears nothing.
 */
package fr.calnevia.campanile.webservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.SearchLocation;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.HttpConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocations extends Webservice {
	private IAvailabilityLocation _targetLocation;
	public interface IAvailabilityLocation {
		public void availabilityLocation(ArrayList<SearchLocation> locations);
	}
	
	// Recherche une location
	public Handler beginSearchForLocation(String location, final IAvailabilityLocation target, final Context context) {
		final SearchLocations req = new SearchLocations();
		req._targetLocation = target;

		// The no-argument Handler binds to the calling thread's Looper, so the lookup must start
		// on a thread that has one.
		HttpConnection http = new HttpConnection(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 2 : réponse reçue, 1 : erreur réseau
				if (msg.what == 2) {
					final String content = (String)msg.obj;
					try {
						ArrayList<SearchLocation> locations = new ArrayList<SearchLocation>();
						JSONArray jArray = new JSONObject(content).getJSONArray("acName");
						
						for(int i = 0; i < jArray.length(); i++){
							SearchLocation tempLocation = new SearchLocation();
							tempLocation.type = SearchLocation.TYPE_RESULT;
							String address = jArray.getJSONObject(i).getString("title");
							// The title is split on commas, so "Paris, France" gives address
							// "Paris" and area "France". Parts after the second are dropped, and a
							// title with no comma leaves area unassigned.
							String[] splited = address.split(",");
							tempLocation.address = splited[0].trim();	
							if (splited.length > 1) {
								tempLocation.area = splited[1].trim();
							}
							// Coordinates are read as doubles. A missing field throws
							// JSONException, which drops the whole list rather than one entry.
							tempLocation.latitude = jArray.getJSONObject(i).getDouble("field_coordinates_lat");
							tempLocation.longitude = jArray.getJSONObject(i).getDouble("field_coordinates_lon");                       
							locations.add(tempLocation);
						}
						target.availabilityLocation(locations);
					} catch (JSONException e) {
						ALog.e(SearchLocation.class, "json parsing exception", e);
					}
				} else if (msg.what == 1) {
					ALog.e(SearchLocation.class, "DID_ERROR");
				}
			}
		});
		
		// The URL format takes the language code, then the location. The location is
		// percent-encoded, and location must not be null.
		String url = context.getResources().getString(R.string.server_url) + String.format(context.getResources().getString(R.string.search_location_url), context.getResources().getString(R.string.language_code), Uri.encode(location));
		return http.getWithHandler(url);
	}

	@Override
	public String getServiceName() {
		return null;
	}
}
