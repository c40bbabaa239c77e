/*
 * Holds the fixed strings for analytics tagging, grouped into nested interfaces for categories,
 * actions, pages, events and extra values, with no logic and no state. Every field is implicitly
 * public static final and a compile-time constant, so Java copies the literal into each caller
 * when it is compiled, and a changed value reaches a caller only once that caller is rebuilt.
 * Several groups repeat the same text, so fields with matching names across groups usually, though
 * not always, hold equal strings.
 */
package fr.calnevia.campanile.analytics;

/**
 * Serves only as a namespace: it declares no methods, and its member interfaces are implicitly
 * static, so they are reached as Tag.Category and so on without any instance.
 */
public interface Tag {

    /**
     * Most values are dot-separated paths whose first segment repeats a shorter entry, for example
     * Search.Calendar begins with the Search held by SEARCH.
     */
    interface Category {

        String SIDEMENU = "SideMenu";
        String USER_LOGGEDIN = "UserAccount.LoggedIn";
        String USER_LOGGEDOUT = "UserAccount.LoggedOut";
        String BOOKINGS_LIST = "Bookings.List";
        String BOOKINGS_LIST_ADD = "Bookings.List.Add";
        String BOOKINGS_DETAILS = "Bookings.Details";
        String SEARCH = "Search";
        /**
         * Holds Search.Rates.BookingConfirmation, one segment deeper than
         * Page.SEARCH_BOOKINGCONFIRMATION, so the two constants are not interchangeable despite
         * their matching names.
         */
        String SEARCH_BOOKINGCONFIRMATION = "Search.Rates.BookingConfirmation";
        String SEARCH_BOOKINGSUMMARY = "Search.BookingSummary";
        String SEARCH_CALENDAR = "Search.Calendar";
        String SEARCH_DEST = "Search.Destination";
        String SEARCH_GUESTS = "Search.Guests";
        String SEARCH_HOTELDETAILS = "Search.HotelDetails";
        String SEARCH_LIST = "Search.List";
        String SEARCH_LOYALTY = "Search.Loyalty";
        String SEARCH_MAP = "Search.Map";
        String SEARCH_PERSONALDATA = "Search.PersonalData";
        String SEARCH_PROMOCODE = "Search.PromoCode";

        String SEARCH_RATES = "Search.Rates";

        String FAVHOTELS = "FavHotels";
        String FAVHOTELS_MODIFY = "FavHotels.Modify";
        String FAVHOTELS_HOTELDETAILS = "FavHotels.HotelDetails";
        /**
         * These three prefixes end in an underscore rather than a dot, unlike the rest of this
         * group, and are not complete names on their own.
         */
        String LASTSEARCHES_SEARCH_PREFIX = "LastSearches_";
        String LASTVIEWED_SEARCH_PREFIX = "LastViewed_";
        String FAVHOTELS_SEARCH_PREFIX = "FavHotels_";
        String LASTVIEWED_HOTELDETAILS = "LastViewed.HotelDetails";
    }

    interface Action {
        String LOGIN = "Login";
        String FAV = "Fav";
        String LASTSEARCHES = "LastSearches";
        String LASTVIEWED = "LastViewed";
        String HOTELS_NEARBY = "HotelsNearby";
        String RESTAURANT = "Restaurant";
        String CAFE = "Cafe";
        String DESCRIPTION = "Description";
        String ITINERARY = "Itinerary";
        String ADDTOCONTACTS = "AddToContacts";
        String ADDTOCALENDAR = "AddToCalendar";
        String ROOMS = "Rooms";
        String CALLHOTEL = "CallHotel";
        String REMINDER_ON = "Reminder.ON";
        String REMINDER_OFF = "Reminder.OFF";
        String SHARE = "Share";
        String PRINT = "Print";
        String CALLTOBOOK = "CallToBook";
        String CALLINFORMATION = "CallInformation";
        String ADDCONTACT = "AddContact";
        String LIST = "List";
        String MAP = "Map";
        String PHOTOLANDSCAPE = "PhotoLandscape";
        String OK = "Ok";

        String NEW = "New";
        String ADD = "Add";
        String MODIFY = "Modify";
        String DELETE = "Delete";
        String CANCEL = "Cancel";
        String HISTORIC = "Historic";
        String TERMSCONDITIONS = "TermsConditions";
        String BACK = "Back";
        String TRIPADVISOR = "TripAdvisor";
        String ADBANNER = "Adbanner";
        String COUNTRY_CHANGE = "CountryChange";
        String CUSTOMERACCOUNT = "CustomerAccount";
        String LEGALNOTICE = "LegalNotice";
        String LOGOUT = "LogOut";
        String PASSBOOK = "Passbook";
        String BOOKINGS = "Bookings";
        String PASSFORYOU_OK = "PassForYou.Ok";
        String PASSFORYOUENTREPRISE_OK = "PassForYouEntreprise.Ok";
        String DISCOVERPASSFORYOU = "DiscoverPassForYou";
        String FORGOTTENPASS = "ForgottenPass";
        String CORPORATEWELCOMSPORT_OK = "CorporateWelcomsport.Ok";
        String MODIFYBREAKFAST = "ModifyBreakfast";
        String MODIFYBREAKFAST_OK = "ModifyBreakfast.Ok";
        String MODIFYBREAKFAST_CANCEL = "ModifyBreakfast.Cancel";
        String RATEAPP = "RateApp";
        String SEARCHTHISAREA = "SearchThisArea";
        /**
         * CUSTOMERACCOUNT above holds the same string, so equals cannot tell the two apart and
         * either yields an identical tag.
         */
        String CUSTOMER_ACCOUNT = "CustomerAccount";
        String SAVEINGALLERY = "SaveInGallery";
        String GEOLOCATION = "Geolocation";
        String SEARCH = "Search";
    }

    /**
     * Most entries repeat the Category string for the same screen, for example BOOKINGS_LIST is
     * Bookings.List in both, while SEARCH_BOOKINGCONFIRMATION differs and LASTSEARCHES,
     * LASTVIEWED, TERMSCONDITIONS and LEGALNOTICE have no Category field.
     */
    interface Page {
        String BOOKINGS_LIST = "Bookings.List";
        String BOOKINGS_DETAILS = "Bookings.Details";
        String SEARCH = "Search";
        String SEARCH_BOOKINGCONFIRMATION = "Search.BookingConfirmation";
        String SEARCH_BOOKINGSUMMARY = "Search.BookingSummary";
        String SEARCH_CALENDAR = "Search.Calendar";
        String SEARCH_DESTINATION = "Search.Destination";
        String SEARCH_HOTELDETAILS = "Search.HotelDetails";
        String SEARCH_LIST = "Search.List";
        String SEARCH_LOYALTY = "Search.Loyalty";
        String SEARCH_MAP = "Search.Map";
        String SEARCH_PERSONALDATA = "Search.PersonalData";
        String SEARCH_RATES = "Search.Rates";
        String FAVHOTELS = "FavHotels";
        String LASTSEARCHES = "LastSearches";
        String LASTVIEWED = "LastViewed";
        String FAVHOTELS_HOTELDETAILS = "FavHotels.HotelDetails";
        String LASTVIEWED_HOTELDETAILS = "LastViewed.HotelDetails";

        String USER_LOGGEDIN = "UserAccount.LoggedIn";
        String USER_LOGGEDOUT = "UserAccount.LoggedOut";
        String TERMSCONDITIONS = "TermsConditions";
        String LEGALNOTICE = "LegalNotice";
        String SIDEMENU = "SideMenu";
    }

    /**
     * Values here are lowerCamelCase, unlike the dotted PascalCase of the groups above, so string
     * comparison against those groups is case-sensitive and will not match.
     */
    interface Event {
        String LOGIN = "login";
        String ADD_TO_CART = "addToCart";
        /**
         * STEP_1 to STEP_6 carry their step number in both name and value, running from
         * step1_ResultsList to step6_BookingConfirmation.
         */
        String STEP_1 = "step1_ResultsList";
        String STEP_2 = "step2_HotelDetails";
        String STEP_3 = "step3_RoomChoice";
        String STEP_4 = "step4_BookingSummary";
        String STEP_5 = "step5_BookingPayment";
        String STEP_6 = "step6_BookingConfirmation";
        String BOOKING = "booking";
        String SEARCH = "search";
        String FAVORITE = "favorite";
        String CALL = "call";
        String FIRST_OPEN = "firstOpen";
        String SECOND_OPEN = "secondOpen";
        String THIRD_OPEN = "thirdOpen";
    }

    /**
     * Entries here are neither screen nor action names; CALL_FOR_BOOKING and CALL_FOR_INFORMATION
     * share the CALL_ prefix with CALL_TYPE.
     */
    interface Values {
        String CALL_TYPE = "callType";
        String CALL_FOR_BOOKING = "forBooking";
        String CALL_FOR_INFORMATION = "forInformation";
        String PRICE = "price";
        String HOTEL_ID = "hotelID";
        /**
         * Lower-case geolocation differs from Action.GEOLOCATION, which is Geolocation, so equals
         * between the two returns false.
         */
        String SEARCH_TYPE_GEOLOC = "geolocation";
        String SEARCH_TYPE_FOR_TONIGHT = "hotelsNearbyForTonight";
        String RESEARCH_TYPE = "researchType";
    }

}
