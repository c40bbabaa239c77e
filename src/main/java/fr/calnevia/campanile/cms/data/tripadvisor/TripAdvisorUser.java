/*
 * Holds a review author's username and can be passed by Java serialization or as a Parcelable;
 * TripAdvisorReview embeds it through writeParcelable and readParcelable.
 */
package fr.calnevia.campanile.cms.data.tripadvisor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TripAdvisorUser implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;
	private String username;
	
	public TripAdvisorUser() {}
	
	/**
	 * Reads the single string that writeToParcel writes; a new field must be added to both in the
	 * same order, or reviews that embed a user will unparcel with shifted values.
	 */
	public TripAdvisorUser(Parcel p) {
		username = p.readString();
	}
	
	public TripAdvisorUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
	}
	
	public static final Parcelable.Creator<TripAdvisorUser> CREATOR
    	= new Parcelable.Creator<TripAdvisorUser>() {
			public TripAdvisorUser createFromParcel(Parcel in) {
        
				return new TripAdvisorUser(in);
			}

			public TripAdvisorUser[] newArray(int size) {
        
				return new TripAdvisorUser[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
	}
}
