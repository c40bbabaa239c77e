/*
 * Shared constants for messages between the phone and watch code: integer request codes that tag a
 * request and its matching response, and message paths that all start with one common prefix.
 */
package com.tallevik.campanile.common.config;

public class Constants {
    private static final String TAG = "Constants";

    /*********************************/
    /** REQUESTS/RESPONSES ***********/
    /*********************************/
    public static final int REQUEST_CODE_GET_RESERVATION = 101;
    public static final int REQUEST_CODE_GET_NEAR_HOTELS = 102;

    /********************************/
    /** PATHS ***********************/
    /********************************/
    public static final String PATH_PREFIX = "/tallevik";
    /**
     * Each path is the prefix plus a suffix, so this one is "/tallevik/get_reservation"; changing
     * PATH_PREFIX moves every path at once, and sender and receiver must use the same values for
     * paths to match.
     */
    public static final String PATH_GET_RESERVATION = PATH_PREFIX+"/get_reservation";
    public static final String PATH_SEND_RESERVATION = PATH_PREFIX+"/send_reservation";
    public static final String PATH_GET_NEAR_HOTELS = PATH_PREFIX+"/get_near_hotels";
    public static final String PATH_SEND_NEAR_HOTELS = PATH_PREFIX+"/send_near_hotels";
    public static final String PATH_OPEN_NEAR_HOTELS = PATH_PREFIX+"/open_near_hotels";
    public static final String PATH_OPEN_HOTEL_DETAILS = PATH_PREFIX+"/open_hotel_details";
    public static final String PATH_SEND_ANALYTICS_PAGE = PATH_PREFIX+"/send_analytics_page";
    public static final String PATH_SEND_ANALYTICS_EVENT = PATH_PREFIX+"/send_analytics_event";
}
