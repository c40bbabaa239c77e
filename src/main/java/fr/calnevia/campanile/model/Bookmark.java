/*
 * Serializable holder of one saved search: place, country, stay dates, guest counts, night count,
 * search kind and coordinates. Default Java serialization writes every field. Changing a field's
 * type makes bookmarks saved before the change fail to load. Added or removed fields are skipped,
 * or left at their defaults.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A saved search, kept by SearchCriteria in the preferences (Java serialization).
 * The location is "near_me" for a search around the user.
 */
public class Bookmark implements Serializable {
	/**
	 * Kept fixed so that stored bookmarks keep matching this class across builds.
	 */
	private static final long serialVersionUID = 1L;

	private String location;
	private CountryType country;
	private Date checkInDate;
	private Date checkOutDate;
	private int numOfAdults;
	private int numOfChildren;
	/**
	 * An Integer rather than an int, so null can mean that no night count was set. The int fields
	 * default to 0 instead.
	 */
	private Integer nights;
	private int searchKind;
	/**
	 * The coordinates stay 0.0 unless deserialization fills them.
	 */
	private double lat;
	private double lng;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public CountryType getCountry() {
		return country;
	}

	public void setCountry(CountryType country) {
		this.country = country;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public Date getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	public int getNumOfAdults() {
		return numOfAdults;
	}

	public void setNumOfAdults(int numOfAdults) {
		this.numOfAdults = numOfAdults;
	}

	public int getNumOfChildren() {
		return numOfChildren;
	}

	public void setNumOfChildren(int numOfChildren) {
		this.numOfChildren = numOfChildren;
	}

	public Integer getNights() {
		return nights;
	}

	public void setNights(Integer nights) {
		this.nights = nights;
	}

	public int getSearchKind() {
		return searchKind;
	}

	public void setSearchKind(int searchKind) {
		this.searchKind = searchKind;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
