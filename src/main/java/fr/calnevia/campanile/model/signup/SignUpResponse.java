/*
 * Sign-up outcome with a numeric status, the new user id, a success flag, a message and optional
 * timing extras.
 */
package fr.calnevia.campanile.model.signup;

public class SignUpResponse {
	
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_INVALID_TITLE_NAME = 3;
	public static final int STATUS_USER_ALREADY_EXIST = 4;
	public static final int STATUS_INVALID_PHONE = 5;
	public static final int STATUS_INVALID_EMAIL= 6;
	public static final int STATUS_INVALID_FIRST_NAME = 7;
	public static final int STATUS_INVALID_LAST_NAME = 8;
	public static final int STATUS_INVALID_TITLE_CODE = 9;

	/**
	 * Holds one of the STATUS_ codes above: 1 success, 2 generic error, 3 to 9 naming the rejected
	 * or conflicting input.
	 */
	public int status;
	public int userId;
	public boolean success;
	public String message;
	
	public SignUpExtra extra;
}
