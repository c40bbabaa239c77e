package fr.calnevia.campanile.utils;

/**
 * The fields are public static and not final, so any code may change them at runtime.
 */
public class Parameters {
	public static String ACCOUNT_FIRST_NAME = "acc_first_name";
	public static String ACCOUNT_LAST_NAME = "acc_last_name";
	public static String ACCOUNT_EMAIL = "acc_email";
	public static String ACCOUNT_PASSWORD = "acc_password";
	public static String ACCOUNT_TELEPHONE = "acc_telephone";
	public static String ACCOUNT_USER_ID = "acc_user_id";
	public static String ACCOUNT_IS_LOGGED = "acc_is_logged";
	
	public static String EXTRA_HOME_ACTIVITY_RESORT = "currentresort";
	public static String EXTRA_HOME_ACTIVITY_IS_FIRST_PAGE = "isfirstpage";
	
	public static String SP_PROMO_CODE = "promo_code";

	// Maximum number of recently browsed resorts.
	public static int LAST_BROWSED_RESORTS = 10;

	// Check in/out hours.
	public static int ARRIVAL_TIME = 14;
	/**
	 * Hours use a 24-hour clock, so departure is by noon, two hours before the 14:00 arrival.
	 */
	public static int DEPARTURE_TIME = 12;
	
	// Cancellation hour on the day of arrival.
	public static int CANCELLATION_TIME = 18;
	
	// Hour for GO OFF notification.
	public static int GO_OFF_ALARM_TIME_MIN;
	/**
	 * GO_OFF_ALARM_TIME_MIN above has no initializer, so it is 0.
	 */
	public static int GO_OFF_ALARM_TIME = 18;
	
	// Length of the personal promo code.
	public static int PROMO_CODE_LENGTH = 20;
}
