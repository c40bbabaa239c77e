/*
 * Sign-up payload set once by the constructor. Gson serializes all six fields, private ones
 * included, under their field names.
 */
package fr.calnevia.campanile.model.signup;

/**
 * The sign-up request; Gson writes its field names as the JSON keys. title is 1-based.
 */
public class Account {
	private String email;
	private String password;
	private String lastName;
	private String firstName;
	private String phoneNumber;
	/**
	 * Serialized as a plain number. Because it is 1-based, the first title is 1, not 0.
	 */
	private int title;

	public Account(String email, String password, String lastName, String firstName, String phoneNumber, int title) {
		this.email = email;
		this.password = password;
		this.lastName = lastName;
		this.firstName = firstName;
		this.phoneNumber = phoneNumber;
		this.title = title;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
