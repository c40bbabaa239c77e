/*
 * Holds one hotel's descriptive data, availability, rates and features, and passes it between
 * Android components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Derived views are built lazily and cached in fields: getFeatures
 * resolves comma-separated codes against allFeatures, getBestMatchRooms filters availableRooms,
 * and setAvailableRooms clears that cache. isPromo records the matching rate code that
 * getPromoImgUrl later formats into a URL, so isPromo must run first. Distance and display helpers
 * turn coordinates, the stored distance and the brand code into kilometres, localized strings and
 * drawable ids.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorItem;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.utils.HttpConnection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("serial")
public final class Resort implements Serializable, Parcelable {
	
	/**
	 * Codes compared, through toString(), with the brand field in getPromoImgUrl and
	 * getNewGenOrNewBuildDrawable.
	 */
	public enum ResortBrands {
		CA, KY, PC, KP, JJ, GT, TI, RT
	};

	public String code;
	public String name;
	public boolean isAvailable;
	public boolean newGen;
	public boolean PMS;
	public boolean wifi;
	public boolean availablilityKnown;
	public boolean usePeluni;
	public ArrayList<AvailableRoom> availableRooms;
	public ArrayList<AvailableRate> availableRates;
	public ArrayList<Feature> allFeatures;
	/**
	 * Cache filled by getFeatures. It is also parceled and shared by copyFromResort, so a copy
	 * reuses the same list.
	 */
	private ArrayList<Feature> _features;
	/**
	 * Comma-separated. getFeatures splits it, while isNewGenOrNewBuild and
	 * getNewGenOrNewBuildDrawable only search it for the substring newbuild.
	 */
	public String featuresCodes; // These features codes refers to allFeatures
	public String minPrice; // Minimal price
	public String minComparedPrice;  // Compared price
	public String phone;
	public String email;
	public String address;
	public String webaddress;
	/**
	 * Use definition in ResortBrands
	 */
	public String brand;
	public String city;
	public String countryCode;
	public float latitude;
	public float longitude;
	public String description;
	public String restaurant;
	public String rooms;
	public String cafe;
	public String tagLine;
	public String label;
	/**
	 * Set by isPromo to the first promotional rate code and read by getPromoImgUrl. It is not
	 * parceled.
	 */
	public String rateCode;
	/**
	 * Cache for getBestMatchRooms; null means it is rebuilt from availableRooms on the next call.
	 */
	public ArrayList<AvailableRoom> bestMatchRooms;
	public ArrayList<String> pictures;
	public Date receptionTimeStamp;
	private AsyncImageView _image;
	public boolean LeCafe;
	public boolean BAR;
	/**
	 * Stored in meters: getDistanceFormatted divides by 1000 for the kilometre strings.
	 */
	public int distance;
	public Bitmap hotelPicture;
	public String scenarioId;
	private static final long serialVersionUID = 1L;

	public TripAdvisorItem tripAdvisorItem;

	public Resort() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
	 * added at the same position in the other. label, rateCode, _image, LeCafe, BAR and
	 * hotelPicture are not carried and come back at their defaults.
	 */
	public Resort(final Parcel _in) {
		code = _in.readString();
		name = _in.readString();
		isAvailable = _in.readByte() != 0;
		newGen = _in.readByte() != 0;
		PMS = _in.readByte() != 0;
		wifi = _in.readByte() != 0;
		availablilityKnown = _in.readByte() != 0;
		usePeluni = _in.readByte() != 0;
		availableRooms = new ArrayList<AvailableRoom>();
		_in.readList(availableRooms, getClass().getClassLoader());
		availableRates = new ArrayList<AvailableRate>();
		_in.readList(availableRates, getClass().getClassLoader());
		featuresCodes = _in.readString();
		minPrice = _in.readString();
		minComparedPrice = _in.readString();
		phone = _in.readString();
		email = _in.readString();
		address = _in.readString();
		webaddress = _in.readString();
		brand = _in.readString();
		city = _in.readString();
		countryCode = _in.readString();
		description = _in.readString();
		restaurant = _in.readString();
		rooms = _in.readString();
		cafe = _in.readString();
		tagLine = _in.readString();
		bestMatchRooms = new ArrayList<AvailableRoom>();
		_in.readList(bestMatchRooms, getClass().getClassLoader());
		pictures = new ArrayList<String>();
		_in.readStringList(pictures);
		latitude = _in.readFloat();
		longitude = _in.readFloat();
		distance = _in.readInt();
		allFeatures = new ArrayList<Feature>();
		_in.readList(allFeatures, getClass().getClassLoader());
		scenarioId = _in.readString();

		// 0 is what writeToParcel writes for a null timestamp, so it is left null rather than set
		// to the epoch.
		final long tmpReceptionTimeStamp = _in.readLong();
		if (tmpReceptionTimeStamp != 0) {
			receptionTimeStamp = new Date(tmpReceptionTimeStamp);
		}

		_features = new ArrayList<Feature>();
		_in.readList(_features, getClass().getClassLoader());
		tripAdvisorItem = _in.readParcelable(TripAdvisorItem.class
				.getClassLoader());

	}

	/**
	 * Haversine distance in km on a 6371 km sphere, with inputs in degrees. Returns 999 when the
	 * first point has a zero latitude or longitude; the second point is not checked. Example: (1,
	 * 1) to (2, 1) gives a = sin²(0.5°) ≈ 7.6e-5 and c ≈ 0.01745, so about 111.2 km.
	 */
	public static float distanceBetween(float lat1, float lng1, float lat2,
			float lng2) {
		// Convert to radians
		float meanLat = lat2;
		float meanLng = lng2;
		if (lat1 != 0 && lng1 != 0) {
			lat1 = (float) (lat1 * Math.PI / 180.f);
			lng1 = (float) (lng1 * Math.PI / 180.f);
			meanLat = (float) ((lat2) * Math.PI / 180.f);
			meanLng = (float) (meanLng * Math.PI / 180.f);
			double a = Math.sin((lat1 - meanLat) / 2) * Math.sin((lat1 - meanLat) / 2) + Math.cos(meanLat)*Math.cos(lat1) * (Math.sin((lng1 - meanLng) / 2) * Math.sin((lng1 - meanLng) / 2));
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
			return (float) (6371. * c);
		} else {
			return 999;
		}
	}

	/**
	 * This resort is the first point, so a resort with zero latitude or longitude always yields
	 * 999.
	 */
	public float distanceInKmFrom(final float latitude, final float longitude) {
		return Resort.distanceBetween(this.latitude, this.longitude,
			latitude, longitude);
	}
	
	/**
	 * A null brand returns the bare name. CA, PC, KY, KP and JJ get a display prefix ending in a
	 * space, and other codes get none. For JJ the prefix is left out when the upper-cased name
	 * already contains the brand word, so it is not doubled.
	 */
	public String fullName() {
		String brdName = brand;
		if (brdName == null) {
			return this.name;
		} else {
			if (brdName.equals("CA")) {
				brdName = "Campanile ";
			} else if (brdName.equals("PC")) {
				brdName = "Premiere Classe ";
			} else if (brdName.equals("KY")) {
				brdName = "Kyriad ";
			} else if (brdName.equals("KP")) {
				brdName = "Kyriad Prestige ";
			} else if (brdName.equals("JJ")) {
				if (this.name.toUpperCase().contains("JINJIANG")) {
					brdName = "";
				} else {
					brdName = "JinJiang ";
				}
			} else {
				brdName = "";
			}
			return brdName + this.name;
		}
	}

	/**
	 * Look for a rate matching the rate code
	 * 
	 * @return the corresponding rate or null if none
	 */
	public AvailableRate getRateForCode(final String code) {
		if (code != null && availableRates != null) {
			for (final AvailableRate rate : availableRates) {
				// Exact, case-sensitive match; the first matching rate wins.
				if (rate.rateCode.equals(code)) {
					return rate;
				}
			}
		}
		return null;
	}

	/**
	 * @return the list of Feature for this resort
	 */
	public ArrayList<Feature> getFeatures() {
		// Built once and cached, so later changes to featuresCodes or allFeatures are not
		// reflected while _features is set. It stays null while either input is null.
		if (_features == null) {
			if (allFeatures != null && featuresCodes != null) {
				final String[] splittedFeatures = featuresCodes.split(",");
				if (splittedFeatures != null) {
					final ArrayList<Feature> features = new ArrayList<Feature>();
					for (Integer i = 0; i < splittedFeatures.length; i++) {
						final String code = splittedFeatures[i];
						try {
							// Matching is case-insensitive. Each code takes the first matching
							// feature and unknown codes are skipped, so the result follows
							// featuresCodes order. Example: "b,x,a" against features A and B gives
							// [B, A].
							for (final Feature feature : allFeatures) {
								if (feature.code != null
									&& feature.code.equalsIgnoreCase(code)) {
									features.add(feature);
									break;
								}
							}
						} catch (final Exception e) {
							// Feature not known
						}
					}
					features.trimToSize();
					_features = features;
				}
			}
		}
		return _features;
	}

	/**
	 * Filters availableRooms on bestMatch, which must be non-null for the first build. After
	 * unparceling, bestMatchRooms is already a non-null list, so it is not rebuilt until
	 * setAvailableRooms clears it.
	 */
	public ArrayList<AvailableRoom> getBestMatchRooms() {
		if (bestMatchRooms == null) {
			final ArrayList<AvailableRoom> bestMatches = new ArrayList<AvailableRoom>();
			for (final AvailableRoom r : availableRooms) {
				if (r.bestMatch) {
					bestMatches.add(r);
				}
			}
			bestMatches.trimToSize();
			bestMatchRooms = bestMatches;
		}
		return bestMatchRooms;
	}

	public void setAvailableRooms(final ArrayList<AvailableRoom> rooms) {
		availableRooms = rooms;
		// Clears the cache so getBestMatchRooms recomputes from the new rooms.
		bestMatchRooms = null;
	}

	/**
	 * Copies descriptive fields from sol, sharing its list, date and image references rather than
	 * duplicating them. Availability flags, rooms, rates, best matches, scenarioId, rateCode,
	 * label, hotelPicture, LeCafe and BAR are not copied. A null sol leaves this object unchanged.
	 */
	public Resort copyFromResort(final Resort sol) {
		if (sol == null) {
			return this;
		}
		code = sol.code;
		name = sol.name;
		phone = sol.phone;
		email = sol.email;
		address = sol.address;
		newGen = sol.newGen;
		PMS = sol.PMS;
		wifi = sol.wifi;
		usePeluni = sol.usePeluni;
		webaddress = sol.webaddress;
		brand = sol.brand;
		city = sol.city;
		countryCode = sol.countryCode;
		latitude = sol.latitude;
		longitude = sol.longitude;
		pictures = sol.pictures;
		tagLine = sol.tagLine;
		description = sol.description;
		restaurant = sol.restaurant;
		rooms = sol.rooms;
		cafe = sol.cafe;
		allFeatures = sol.allFeatures;
		_features = sol._features;
		featuresCodes = sol.featuresCodes;
		receptionTimeStamp = sol.receptionTimeStamp;
		_image = sol._image;
		distance = sol.distance;
		minPrice = sol.minPrice;
		minComparedPrice = sol.minComparedPrice;
		// Keeps an existing review item and only takes sol's when this one has none.
		if (tripAdvisorItem == null) {
			tripAdvisorItem = sol.tripAdvisorItem;
		}
		return this;
	}

	@Override
	public Resort clone() {
		// Shallow, through copyFromResort, so it carries only the fields that method copies.
		return new Resort().copyFromResort(this);
	}

	/**
	 * Reads one line and turns each backslash-pipe-slash-slash marker into CR LF. A null or empty
	 * line yields null.
	 */
	static String getString(final ObjectInputStream _os) throws IOException {
		String retval = _os.readLine();
		if (retval != null && retval.length() > 0) {
			retval = retval.replace("\\|//", "\r\n");
			return retval;
		}
		retval = null;
		return retval;
	}

	/**
	 * Skips null values, so an absent field reads back through getString's default.
	 */
	static void addString(final String _name, final String _value,
			final ObjectOutputStream.PutField _fields) throws IOException {
		if (_value != null) {
			_fields.put(_name, _value);
		}
	}

	/**
	 * Defaults a missing field to "" and turns an empty value into null, so null and empty both
	 * read back as null.
	 */
	static String getString(final String _name, final ObjectInputStream.GetField _fields)
			throws IOException, ClassNotFoundException {
		String retval = null;
		final String tmp = (String) _fields.get(_name, "");

		if (tmp != null && tmp.length() != 0)
			retval = tmp;
		return retval;
	}

	/**
	 * Required by Parcelable; each instance is rebuilt through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Resort> CREATOR = new Parcelable.Creator<Resort>() {
		public Resort createFromParcel(final Parcel parcel) {
			return new Resort(parcel);
		}

		public Resort[] newArray(final int size) {
			return new Resort[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written.
		return 0;
	}

	/**
	 * The order here defines the format read by the Parcel constructor; booleans go as bytes 1 or
	 * 0.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeByte((byte) (isAvailable ? 1 : 0));
		dest.writeByte((byte) (newGen ? 1 : 0));
		dest.writeByte((byte) (PMS ? 1 : 0));
		dest.writeByte((byte) (wifi ? 1 : 0));
		dest.writeByte((byte) (availablilityKnown ? 1 : 0));
		dest.writeByte((byte) (usePeluni ? 1 : 0));
		dest.writeList(availableRooms);
		dest.writeList(availableRates);
		dest.writeString(featuresCodes);
		dest.writeString(minPrice);
		dest.writeString(minComparedPrice);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(address);
		dest.writeString(webaddress);
		dest.writeString(brand);
		dest.writeString(city);
		dest.writeString(countryCode);
		dest.writeString(description);
		dest.writeString(restaurant);
		dest.writeString(rooms);
		dest.writeString(cafe);
		dest.writeString(tagLine);
		dest.writeList(bestMatchRooms);
		dest.writeStringList(pictures);
		dest.writeFloat(latitude);
		dest.writeFloat(longitude);
		dest.writeInt(distance);
		dest.writeList(allFeatures);
		dest.writeString(scenarioId);
		// A null timestamp is written as 0, which the constructor reads back as null.
		dest.writeLong(receptionTimeStamp != null ? receptionTimeStamp.getTime()
			: 0);
		dest.writeList(_features);
		dest.writeParcelable(tripAdvisorItem, flags);

	}

    /**
     * Passes this resort's own isAvailable flag.
     */
    public Integer toMapIconId(boolean inFavorite, boolean hasReservation, boolean isNew) {
        return this.toMapIconId(inFavorite, hasReservation, isNew, this.isAvailable);
    }

	/**
	 * Map icon resource Id for such resort's state; no icon is currently
	 * chosen, so this always returns null.
	 * 
	 * @param inFavorite
	 * @param hasReservation
     * @param isNew
     * @param isAvailable
	 * @return null
	 */
	public Integer toMapIconId(boolean inFavorite, boolean hasReservation, boolean isNew, boolean isAvailable) {
		boolean isAnywhereHotel = false;
        // brand must be non-null here.
        if (brand.equalsIgnoreCase("PC")) {
            isAnywhereHotel = newGen;
        }
        else
        if (brand.equalsIgnoreCase("CA")) {
            isAnywhereHotel = newGen;
        }
        else
        if (!brand.equalsIgnoreCase("KP") && !brand.equalsIgnoreCase("KY")) {
            brand.equalsIgnoreCase("JJ");
        }

        return null;
	}
	
	// searchKind 1: around the user, 2: around a favorite hotel, otherwise around a center
	public String getDistanceFormatted(SearchCriteria criteria, Context ctx) {
		// Above 1000 m the value is rounded to whole kilometres (1499 gives 1, 1500 gives 2); 1000
		// and below stay in meters. criteria must be non-null and picks which reference point the
		// string names.
		String strId, distance;
        if (this.distance > 1000) {
            distance = String.valueOf((int) Math.round(this.distance / 1000.));
            if(criteria.searchKind==SearchCriteria.SearchKindNearMe)
            	strId = ctx.getString(R.string.DistanceInKmFromMe, distance);
            else if(criteria.searchKind==SearchCriteria.SearchKindFavoriteHotel)
            	strId = ctx.getString(R.string.DistanceInKmFromFavoriteHotel, distance);
            else 
            	strId = ctx.getString(R.string.DistanceInKmFromCenter, distance);
        } else {
            distance = String.valueOf(this.distance);
            if(criteria.searchKind==SearchCriteria.SearchKindNearMe)
            	strId = ctx.getString(R.string.DistanceInMFromMe, distance);
            else if(criteria.searchKind==SearchCriteria.SearchKindFavoriteHotel)
            	strId = ctx.getString(R.string.DistanceInMFromFavoriteHotel, distance);
            else 
            	strId = ctx.getString(R.string.DistanceInMFromCenter, distance);
        }
        return strId;
	}
	
	/**
	 * Same rounding as the criteria version, but always uses the from-me strings.
	 */
	public String getDistanceFormatted(Context ctx) {
		String strId, distance;
        if (this.distance > 1000) {
            distance = String.valueOf((int) Math.round(this.distance / 1000.));
            strId = ctx.getString(R.string.DistanceInKmFromMe, distance);
        } else {
            distance = String.valueOf(this.distance);
            strId = ctx.getString(R.string.DistanceInMFromMe, distance);
        }
        return strId;
	}
	
	/**
	 * A rate counts when its code starts with "PR" (case-sensitive) and is neither PRBA nor PRSF
	 * (case-insensitive). The first such code goes into rateCode for getPromoImgUrl; when none
	 * matches, rateCode keeps its previous value. Example: rates PRBA and PR10 return true and set
	 * rateCode to PR10.
	 */
	public Boolean isPromo(){		
		Boolean result = false;
		
		if (availableRates != null && !availableRates.isEmpty()) {
			for (AvailableRate rate : availableRates) {
				if(rate.rateCode != null && rate.rateCode.startsWith("PR") 
						&& !rate.rateCode.equalsIgnoreCase("PRBA") && !rate.rateCode.equalsIgnoreCase("PRSF")){
					result = true;
					rateCode = rate.rateCode;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * This method return an url of the promo text image
	 * 
	 * @param context
	 * @return image URL
	 */
	public String getPromoImgUrl(Context context){
		// KP uses the KY image. brand and rateCode must be non-null, so isPromo should have
		// returned true first.
		String hotelBrand = this.brand.equals(ResortBrands.KP.toString()) ? ResortBrands.KY.toString() : this.brand;
		return String.format(HttpConnection.PROMO_IMG_URL, hotelBrand.toLowerCase(), rateCode.toLowerCase(), context.getString(R.string.language_code));
	}
	
	public Boolean isNewGenOrNewBuild(){
		// newbuild is matched as a case-sensitive substring of featuresCodes, without splitting on
		// commas.
		return (this.featuresCodes != null && this.featuresCodes.contains("newbuild")) || this.newGen;
	}

	/**
	 * newbuild together with newGen gives the recently-built set, newGen alone gives the
	 * next-generation set, and any other case gives the recently-built set. KP shares KY's icons,
	 * GT, TI and RT share one icon, and unknown brands fall back to the CA icon. brand must be
	 * non-null.
	 */
	public int getNewGenOrNewBuildDrawable() {
		if(this.featuresCodes !=null && this.featuresCodes.contains("newbuild") && this.newGen) {
			if (this.brand.equals(ResortBrands.CA.toString())) {
				return R.drawable.ic_recently_build_campanile;
			}else if (this.brand.equals(ResortBrands.KY.toString())) {
				return R.drawable.ic_recently_build_kyriad;
			}else if (this.brand.equals(ResortBrands.PC.toString())) {
				return R.drawable.ic_recently_build_premiere;
			}else if (this.brand.equals(ResortBrands.KP.toString())) {
				return R.drawable.ic_recently_build_kyriad;
			}else if (brand.equals(ResortBrands.GT.toString()) || brand.equals(ResortBrands.TI.toString()) || brand.equals(ResortBrands.RT.toString())) {
				return R.drawable.ic_recently_build_goldentulipe;
			}else {
				return R.drawable.ic_recently_build_campanile;
			}
		}else {
			if(newGen) {
				if(brand.equals(ResortBrands.CA.toString())) {
					return R.drawable.ic_next_generation_campanile;
				}else if (brand.equals(ResortBrands.KY.toString())) {
        			return R.drawable.ic_next_generation_kyriad;
        		}else if (brand.equals(ResortBrands.PC.toString())) {
        			return R.drawable.ic_next_generation_premiere;
        		}else if (brand.equals(ResortBrands.KP.toString())) {
					return R.drawable.ic_next_generation_kyriad;
				}else if (brand.equals(ResortBrands.GT.toString()) || brand.equals(ResortBrands.TI.toString()) || brand.equals(ResortBrands.RT.toString())) {
					return R.drawable.ic_next_generation_goldentulipe;
				}else {
					return R.drawable.ic_next_generation_campanile;
				}
			}else {
				if (this.brand.equals(ResortBrands.CA.toString())) {
					return R.drawable.ic_recently_build_campanile;
				}else if (this.brand.equals(ResortBrands.KY.toString())) {
					return R.drawable.ic_recently_build_kyriad;
				}else if (this.brand.equals(ResortBrands.PC.toString())) {
					return R.drawable.ic_recently_build_premiere;
				}else if (this.brand.equals(ResortBrands.KP.toString())) {
					return R.drawable.ic_recently_build_kyriad;
				}else if (brand.equals(ResortBrands.GT.toString()) || brand.equals(ResortBrands.TI.toString()) || brand.equals(ResortBrands.RT.toString())) {
					return R.drawable.ic_recently_build_goldentulipe;
				}else {
					return R.drawable.ic_recently_build_campanile;
				}
			}
		}
	}
}
