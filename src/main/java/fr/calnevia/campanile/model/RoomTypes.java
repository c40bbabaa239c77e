/*
 * Room-type codes with two labels; the French label is returned only when the user locale string
 * is exactly fr_FR.
 */
package fr.calnevia.campanile.model;

import android.content.Context;

import java.util.ArrayList;

public class RoomTypes {

	public ArrayList<RoomType> roomTypes;

	public static class RoomType {
		String code;
		String en;
		String fr_2;

		public String getCode() {
			return code;
		}

		public String getRoomTypeStr(Context context) {
			return (!Locale.getUserLocale(context).toString().equals("fr_FR")) ? en : fr_2;
		}
	}
}
