/*
 * Describes one breakfast offer whose string fields start empty and whose count starts at zero
 * rather than null. It also holds string constants prefixed API_ROOM_ and API_RESERVE_ that name
 * breakfast fields for rooms and reservations.
 */
package fr.calnevia.campanile.model;

import java.io.Serializable;

public class Breakfast implements Serializable {
	private static final long serialVersionUID = 1L;
	public String productCode = "";
    public String unitPrice = "";
    public String currency = "";
    public String type = "";
    public int numOfSelectedBreakfast = 0;
    
    public static final String API_ROOM_INCLUDE_BREAKFAST = "rateIncludesBreakfast";
    public static final String API_ROOM_ADULT = "AvailableAdultBreakfast";
    public static final String API_ROOM_CHILD = "AvailableChildBreakfast";
    
    public static final String API_RESERVE_ADULT = "adultsBreakfasts";
    public static final String API_RESERVE_CHILD = "childrenBreakfasts";
    
    
}
