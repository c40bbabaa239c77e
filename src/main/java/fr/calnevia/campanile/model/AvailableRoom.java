/*
 * Describes one bookable room offer (room type code, rate, prices, availability, breakfast
 * options) and provides static helpers that turn a room type code into a localized name and a row
 * of bed icons. Localized names come from roomTypes.json in the assets, parsed with Gson into a
 * static map shared by every caller. The icon helpers read a code as a three-letter base that
 * picks the beds, plus a suffix in which NG selects the _ng drawables and a trailing B adds a
 * child bed. getRoomIconsWidth walks the same cases to estimate the row's width without building
 * views.
 */
package fr.calnevia.campanile.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.GeneralUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO class representing available room
 */
public class AvailableRoom implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

	/**
	 * Lazily filled cache from room type code to its definition; it is static, so it is loaded
	 * once per process and shared by every caller, and it is a plain HashMap.
	 */
	static HashMap<String, RoomTypes.RoomType> roomTypes = new HashMap<String, RoomTypes.RoomType>();

	public static Map<String, RoomTypes.RoomType> getRoomTypes(Context ctx) {
		// An empty map means "not loaded": the first call parses the asset and fills the map, and
		// later calls return the cached map. If the JSON lists no types, the map stays empty and
		// the asset is parsed again on every call.
		if (roomTypes.size() == 0)
		{
			Gson gson = new GsonBuilder().create();
			RoomTypes rt = gson.fromJson(GeneralUtils.getFileFromAsset(ctx, "roomTypes.json"), RoomTypes.class);
	
			// If the JSON repeats a code, the last entry wins, because put overwrites.
			for (RoomTypes.RoomType t: rt.roomTypes)
				roomTypes.put(t.getCode(), t);
		}
		
		return roomTypes;
	}
	
	public static String getLocalizedName(String code, Context ctx) {
		// Unknown codes fall back to the raw code, so "XYZ" with no entry returns "XYZ".
		if (getRoomTypes(ctx).containsKey(code))
			return getRoomTypes(ctx).get(code).getRoomTypeStr(ctx);
		else
			return code;
	}
    
    /**
     * Only SGL, CHILD and DBL have drawables, and ngSuffix chooses the _ng set; any other name
     * returns null, which callers treat as no icon. bedName must not be null, because equals is
     * called on it.
     */
    public static Drawable getBedIcon(String bedName, boolean ngSuffix, Resources resources){
        Drawable icon = null;
        if(ngSuffix){
            if (bedName.equals("SGL")) {
                icon = resources.getDrawable(R.drawable.room_sgl_ng);
            } else if (bedName.equals("CHILD")) {
                icon = resources.getDrawable(R.drawable.room_child_ng);
            } else if (bedName.equals("DBL")) {
                icon = resources.getDrawable(R.drawable.room_dbl_ng);
            }
        }else{
            if (bedName.equals("SGL")) {
                icon = resources.getDrawable(R.drawable.room_sgl);
            } else if (bedName.equals("CHILD")) {
                icon = resources.getDrawable(R.drawable.room_child);
            } else if (bedName.equals("DBL")) {
                icon = resources.getDrawable(R.drawable.room_dbl);
            }
        }   
        return icon;
    }
    
    static void addBedIcon(String bedName, boolean ngSuffix, boolean anchor, ViewGroup vg, float density, Resources resources) {
        Drawable icon = getBedIcon(bedName, ngSuffix, resources);
        if (icon != null) {
            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();
            ImageView iconImage = new ImageView(vg.getContext());
            iconImage.setImageDrawable(icon);

            // Fixes the height at 25 density units and scales the width to keep the aspect ratio:
            // a 40x20 drawable at density 2 gets 40*25*2/20 = 100 by 50 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(iconWidth * 25 * density / iconHeight), (int)(25 * density), Gravity.BOTTOM | Gravity.LEFT);
            // Only non-anchor icons get a 5-unit left gap, so the first icon sits flush and later
            // ones are spaced out.
            if (!anchor)
                lp.setMargins((int)(5 * density), 0, 0, 0);
            
            iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vg.addView(iconImage, lp);
        }
    }
    
    /**
     * Gives the pixel width of the icon scaled to 20 density units tall, or 0 when there is no
     * drawable; a 40x20 drawable at density 2 gives 40*20*2/20 = 80.
     */
    static float getBedIconWidth(String bedName, boolean ngSuffix, float density, Resources res) {
        Drawable icon = getBedIcon(bedName, ngSuffix, res);
        if (icon != null) {
            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();
            return iconWidth * 20 * density / iconHeight;
        }
        return 0;
    }
    
    public static int getRoomIconsWidth(String roomTypeArg, Context ctx) {
        Resources res = ctx.getResources();
        float density = res.getDisplayMetrics().density;
        String roomType = roomTypeArg.toUpperCase();
        String suffix = null;
        boolean ng = false;
        
        // Codes longer than three characters are split into base and suffix: "DBLNGB" gives base
        // DBL, suffix NGB and ng true. Codes of three characters or fewer keep suffix null and ng
        // false.
        if (roomType.length() > 3) {
            suffix = roomType.substring(3);
            ng = suffix.indexOf("NG") >= 0;
            roomType = roomType.substring(0, 3);
        }
        float rv = 0;
        if (roomType.equals("DBL")) {
            rv += getBedIconWidth("DBL", ng, density, res);
        } else if (roomType.equals("SGL")) {
            rv += getBedIconWidth("SGL", ng, density, res);
        } else if (roomType.equals("TWN")) {
            // Each icon after the first adds a 5-unit gap, matching the left margin that
            // addBedIcon gives non-anchor icons.
            rv += getBedIconWidth("SGL", ng, density, res) + 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res);
        } else if (roomType.equals("T21")) {
            rv += getBedIconWidth("DBL", ng, density, res) + 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res);
        } else if (roomType.equals("QD2")) {
            rv += getBedIconWidth("DBL", ng, density, res)+ 5 * density;
            rv += getBedIconWidth("DBL", ng, density, res);
        } else if (roomType.equals("QD3")) {
            rv += getBedIconWidth("DBL", ng, density, res) + 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res)+ 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res);
        } else if (roomType.equals("QD4")) {
            rv += getBedIconWidth("SGL", ng, density, res)+ 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res)+ 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res)+ 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res);
        } else if (roomType.equals("T31")) {
            rv += getBedIconWidth("SGL", ng, density, res) + 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res) + 5 * density;
            rv += getBedIconWidth("SGL", ng, density, res);
        } else {
            // An unrecognised base returns 0 at once, with no child icon and no padding.
            return 0;
        }
        
        // A suffix ending in B adds a gap plus a child icon, so "TWNB" becomes two singles and one
        // child.
        if (suffix != null && suffix.endsWith("B"))
            rv += 5 * density + getBedIconWidth("CHILD", ng, density, res);                       
        // Adds 2 units of padding, then truncates: a TWN at density 2 with 20x20 single drawables
        // gives 40 + 10 + 40 + 4 = 94.
        rv += 2 * density;
        return (int)rv;
    }
    
    public static void addRoomIcons(String roomTypeArg, ViewGroup vg, Context ctx) {
        // Clearing first means repeated calls replace the icons instead of appending to them; for
        // an unknown base the group is left empty.
        vg.removeAllViews();
        Resources res = ctx.getResources();
        float density = res.getDisplayMetrics().density;
        String roomType = roomTypeArg.toUpperCase();
        String suffix = null;
        boolean ng = false;
        
        if (roomType.length() > 3) {
            suffix = roomType.substring(3);
            ng = suffix.indexOf("NG") >= 0;
            roomType = roomType.substring(0, 3);
        }
        
        if (roomType.equals("DBL")) {
            // The first icon in each case is the anchor, so it gets no left margin.
            addBedIcon("DBL", ng, true, vg, density, res);
        } else if (roomType.equals("SGL")) {
            addBedIcon("SGL", ng, true, vg, density, res);
        } else if (roomType.equals("TWN")) {
            addBedIcon("SGL", ng, true, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
        } else if (roomType.equals("T21")) {
            addBedIcon("DBL", ng, true, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
        } else if (roomType.equals("QD2")) {
            addBedIcon("DBL", ng, true, vg, density, res);
            addBedIcon("DBL", ng, false, vg, density, res);
        } else if (roomType.equals("QD3")) {
            addBedIcon("DBL", ng, true, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
        } else if (roomType.equals("QD4")) {
            addBedIcon("SGL", ng, true, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
        } else if (roomType.equals("T31")) {
            addBedIcon("SGL", ng, true, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
            addBedIcon("SGL", ng, false, vg, density, res);
        } else {
            return;
        }
        
        if (suffix != null && suffix.endsWith("B"))
            addBedIcon("CHILD", ng, false, vg, density, res);
    }
    
    /**
     * Builds the first name line from the localized names without upper-casing the code, so
     * lookups here are case-sensitive, unlike in the icon helpers.
     */
    public static String getRoomNameLine1For(String roomTypeArg, Context ctx) {
        String suffix = null;
        String localizedName = getLocalizedName(roomTypeArg, ctx);
        
        // Short codes and codes with their own entry return that name directly, so a listed
        // "DBLNG" is never split.
        if (roomTypeArg.length() <= 3 || getRoomTypes(ctx).containsKey(roomTypeArg))
            return localizedName;
        if (roomTypeArg.length() > 3)
            suffix = roomTypeArg.substring(3);
        // Suffix cannot be null here because the length is above three; SP, ST and PRE are named
        // on their own, so "DBLST" returns the localized name of "ST".
        if (suffix.equals("SP") || suffix.equals("ST") || suffix.equals("PRE"))
            return getLocalizedName(suffix, ctx);
        
        String basic = getLocalizedName(roomTypeArg.length() > 0 ? roomTypeArg.substring(0, 3) : roomTypeArg, ctx);
        // The junior extension is added only for a suffix of two or more characters ending in B:
        // "DBLNGB" gets it and "DBLB" does not.
        if (suffix != null && suffix.length() > 1 && suffix.charAt(suffix.length() - 1) == 'B')
            basic += ctx.getString(R.string.Room_JuniorExtension);
        return basic;
    }
    
    /**
     * Returns the NG extension text when NG appears anywhere in the code, matched
     * case-sensitively, and null for other codes or a null code.
     */
    public static String getRoomNameLine2For(String roomTypeArg, Context ctx) {
        if (roomTypeArg != null && roomTypeArg.indexOf("NG") >= 0)
            return ctx.getString(R.string.Room_NGExtension);
        return null;
    }
    
    String getRoomNameLine1(Context ctx) {
        return getRoomNameLine1For(roomType, ctx);
    }

    String getRoomNameLine2(Context ctx) {
        return getRoomNameLine2For(roomType, ctx);
    }


    public AvailableRoomDetails details;

    public String roomType, // code not name
    		rateCode,
    		totalPrice,
			dailyPrice;
    public String comparedTotalPrice, comparedDailyPrice;
    public boolean vatIncluded;
    public boolean bestMatch, rateIncludesBreakfast;
    public int roomsCount;
    public String roomsCountColor;
    public boolean points;
    public Breakfast breakfastAdult;
    public Breakfast breakfastChild;
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// AvailableRoomDetails and Breakfast are Serializable, not Parcelable, so writeValue
    	// stores them through Java serialization, and a null value round-trips as null.
    	out.writeValue(details);
    	out.writeString(roomType);
    	out.writeString(rateCode);
    	out.writeString(totalPrice);
    	out.writeString(dailyPrice);
    	out.writeString(comparedTotalPrice);
    	out.writeString(comparedDailyPrice);
        out.writeString(roomsCountColor);
        out.writeByte((byte) (vatIncluded ? 1 : 0));
        out.writeByte((byte) (bestMatch ? 1 : 0));
        out.writeInt(roomsCount);
        out.writeByte((byte) (points ? 1 : 0));
        // An exception in these trailing writes is printed and not rethrown, so the parcel can end
        // before the breakfast fields.
        try {
            out.writeByte((byte) (rateIncludesBreakfast ? 1 : 0));
            out.writeValue(breakfastAdult);
            out.writeValue(breakfastChild);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static final Parcelable.Creator<AvailableRoom> CREATOR
    = new Parcelable.Creator<AvailableRoom>() {
        public AvailableRoom createFromParcel(Parcel in) {
            return new AvailableRoom(in);
        }

        public AvailableRoom[] newArray(int size) {
            return new AvailableRoom[size];
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    public AvailableRoom(Parcel in) {
        details = (AvailableRoomDetails) in.readValue(getClass().getClassLoader());
        roomType = in.readString();
        rateCode = in.readString();
        totalPrice = in.readString();
        dailyPrice = in.readString();
        comparedTotalPrice = in.readString();
        comparedDailyPrice = in.readString();
        roomsCountColor = in.readString();
        vatIncluded = in.readByte() != 0;
        bestMatch = in.readByte() != 0;
        roomsCount = in.readInt();
        points = (in.readByte() > 0);
        // If reading these fails, the error is printed and any field not yet assigned keeps its
        // default, false or null.
        try{
        	rateIncludesBreakfast = in.readByte() != 0;
        	breakfastAdult = (Breakfast) in.readValue(getClass().getClassLoader());
            breakfastChild = (Breakfast) in.readValue(getClass().getClassLoader());
        }catch(Exception e){
        	e.printStackTrace();
        }
        
    }
    /**
     * Leaves every field at its Java default: null objects, false flags and a roomsCount of zero.
     */
    public AvailableRoom(){}
    public int describeContents() {
        return 0;
    }
}
