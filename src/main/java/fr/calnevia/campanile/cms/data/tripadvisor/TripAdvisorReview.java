/*
 * Holds one review (id, language, publish date, rating image URL, text, title and author) that can
 * be passed by Java serialization or as a Parcelable. The six strings are parcelled in one fixed
 * order, followed by the nested TripAdvisorUser, which is written with writeParcelable and read
 * back with readParcelable. The rating image getter upgrades http links to https on every read.
 */
package fr.calnevia.campanile.cms.data.tripadvisor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TripAdvisorReview implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String lang;
	private String published_date;
	private String rating_image_url;
	private String text;
	private String title;
	private TripAdvisorUser user;
	
	public TripAdvisorReview(){}
	
	/**
	 * Field order must match writeToParcel exactly, with the user read last.
	 */
	public TripAdvisorReview(Parcel p) {
		id = p.readString();
		lang = p.readString();
		published_date = p.readString();
		rating_image_url = p.readString();
		text = p.readString();
		title = p.readString();
		// Uses TripAdvisorUser's class loader so the nested object's CREATOR can be found while
		// unparcelling.
		user = p.readParcelable(TripAdvisorUser.class.getClassLoader());
	}
	
	public TripAdvisorReview(String id, String lang, String published_date, String rating_image_url, String text, String title, TripAdvisorUser user) {
		this.id = id;
		this.lang = lang;
		this.published_date = published_date;
		this.rating_image_url = rating_image_url;
		this.text = text;
		this.title = title;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getPublished_date() {
		return published_date;
	}

	public void setPublished_date(String published_date) {
		this.published_date = published_date;
	}

	public String getRating_image_url() {
		return rating_image_url.replace("http://", "https://");
	}

	public void setRating_image_url(String rating_image_url) {
		this.rating_image_url = rating_image_url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TripAdvisorUser getUser() {
		return user;
	}

	public void setUser(TripAdvisorUser user) {
		this.user = user;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(lang);
		dest.writeString(published_date);
		dest.writeString(rating_image_url);
		dest.writeString(text);
		dest.writeString(title);
		// Writes the user's class name before its fields, so a null user comes back as null from
		// readParcelable.
		dest.writeParcelable(user, flags);
	}
	
	public static final Parcelable.Creator<TripAdvisorReview> CREATOR
    	= new Parcelable.Creator<TripAdvisorReview>() {
			public TripAdvisorReview createFromParcel(Parcel in) {
        
				return new TripAdvisorReview(in);
			}

			public TripAdvisorReview[] newArray(int size) {
        
				return new TripAdvisorReview[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
	}
}
