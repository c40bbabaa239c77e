/*
 * Maps hotel brand codes to a map marker drawable and to a display name. A null or unrecognised
 * code yields the Campanile icon and an empty name. GT, TI and RT share one icon but have no name
 * case.
 */
package com.tallevik.campanile.utils;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Hotel;

public class HotelUtils {

    public static int getIconForHotel(String brand) {
        // By default, set campanile
        if(brand == null) {
            return R.drawable.ic_map_campanile;
        }

        // Codes are compared with the toString text of the ResortBrands constants, so the input
        // must match that text exactly.
        if(brand.equals(Hotel.ResortBrands.CA.toString())) {
            return R.drawable.ic_map_campanile;
        }
        if(brand.equals(Hotel.ResortBrands.KY.toString())) {
            return R.drawable.ic_map_kyriad;
        }
        if(brand.equals(Hotel.ResortBrands.PC.toString())) {
            return R.drawable.ic_map_premiereclasse;
        }
        if(brand.equals(Hotel.ResortBrands.JJ.toString())) {
            return R.drawable.ic_map_jijiang;
        }
        if(brand.equals(Hotel.ResortBrands.KP.toString())) {
            return R.drawable.ic_map_kyriadprestige;
        }
        if(brand.equals(Hotel.ResortBrands.GT.toString())
                || brand.equals(Hotel.ResortBrands.TI.toString())
                || brand.equals(Hotel.ResortBrands.RT.toString())) {
            return R.drawable.ic_map_goldentulip;
        }

        return R.drawable.ic_map_campanile;
    }

    public static String getBrandNameForHotel(String brandCode) {
        if(brandCode == null) {
            return "";
        }

        // Each name keeps a trailing space, for example "CA" gives "Campanile ". Matching is
        // case-sensitive, so "ca" returns "".
        switch(brandCode) {
            case "CA":
                return "Campanile ";
            case "KY":
                return "Kyriad ";
            case "PC":
                return "Premiere Classe ";
            case "JJ":
                return "JinJiang ";
            case "KP":
                return "Kyriad Prestige ";
        }
        return "";
    }
}
