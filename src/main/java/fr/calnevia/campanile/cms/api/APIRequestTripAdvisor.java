/*
 * Fetches a hotel's TripAdvisor rating and its expanded reviews as Gson-read objects. Both calls
 * go through the shared API.getJson with no tag, so the answers are never cached.
 */
package fr.calnevia.campanile.cms.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorItem;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorReviewExpand;

/**
 * TripAdvisor rating and reviews of a hotel, by hotel code.
 */
public class APIRequestTripAdvisor {
	private final Context context;

	public APIRequestTripAdvisor(Context context) {
		this.context = context;
	}

	public void getItem(String resortCode, Response.Listener<TripAdvisorItem> listener, Response.ErrorListener errorListener) {
		// Uri.encode escapes the code, so characters such as & or spaces cannot break the query
		// string.
		API.getInstance(context).getJson("tripadvisor/item?code=" + Uri.encode(resortCode), TripAdvisorItem.class, listener, errorListener, null);
	}

	public void getReviewsExpand(String resortCode, Response.Listener<TripAdvisorReviewExpand> listener, Response.ErrorListener errorListener) {
		API.getInstance(context).getJson("tripadvisor/reviews?code=" + Uri.encode(resortCode), TripAdvisorReviewExpand.class, listener, errorListener, null);
	}
}
