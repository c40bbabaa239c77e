/*
 * Wraps a list of reviews in one data field, stored by reference; unlike the review classes it is
 * neither Serializable nor Parcelable.
 */
package fr.calnevia.campanile.cms.data.tripadvisor;

import java.util.List;

public class TripAdvisorReviewExpand {

	private List<TripAdvisorReview> data;
	
	public TripAdvisorReviewExpand() {};
	
	public TripAdvisorReviewExpand(List<TripAdvisorReview> data) {
		this.data = data;
	}

	public List<TripAdvisorReview> getData() {
		return data;
	}

	public void setData(List<TripAdvisorReview> data) {
		this.data = data;
	}
	
}
