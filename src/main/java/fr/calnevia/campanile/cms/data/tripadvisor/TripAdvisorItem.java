/*
 * Holds a rating summary of three strings (image URL, review count, rating) that can move between
 * Android components by Java serialization or as a Parcelable. writeToParcel and the Parcel
 * constructor handle the strings in one fixed order, and CREATOR rebuilds instances from a Parcel.
 */
package fr.calnevia.campanile.cms.data.tripadvisor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TripAdvisorItem implements Serializable, Parcelable{

	private static final long serialVersionUID = 1L;
	private String rating_image_url;
	private String num_reviews;
	private String rating;
	
	public TripAdvisorItem() {}
	
	/**
	 * Reads in the same order writeToParcel writes; changing one order without the other silently
	 * swaps values between fields.
	 */
	public TripAdvisorItem(Parcel p) {
		rating_image_url = p.readString();
		num_reviews = p.readString();
		rating = p.readString();
    }
	
	public TripAdvisorItem(String rating_image_url, String num_reviews, String rating) {
		this.rating_image_url = rating_image_url;
		this.num_reviews = num_reviews;
		this.rating = rating;
	}

	public String getRating_image_url() {
		// Rewrites every ".svg" to ".png" on each read and leaves the stored value unchanged;
		// throws NullPointerException if no URL was set.
		return rating_image_url.replace(".svg", ".png");
	}

	public void setRating_image_url(String rating_image_url) {
		this.rating_image_url = rating_image_url;
	}

	public String getNum_reviews() {
		return num_reviews;
	}

	public void setNum_reviews(String num_reviews) {
		this.num_reviews = num_reviews;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rating_image_url);
		dest.writeString(num_reviews);
		dest.writeString(rating);
	}
	public static final Parcelable.Creator<TripAdvisorItem> CREATOR = new Parcelable.Creator<TripAdvisorItem>() {
        public TripAdvisorItem createFromParcel(Parcel p) {
            return new TripAdvisorItem(p);
        }

        public TripAdvisorItem[] newArray(int size) {
            return new TripAdvisorItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

}
