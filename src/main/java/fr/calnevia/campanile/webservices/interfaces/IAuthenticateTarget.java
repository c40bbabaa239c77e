/*
 * Receives the result of a login or a password reset: the member's profile fields on success, or
 * which kind of failure occurred.
 */
package fr.calnevia.campanile.webservices.interfaces;

/**
 * Outcomes of Authenticate and ForgotPassword.
 */
public interface IAuthenticateTarget {
	void authenticationSuccess(long helhoNameId, String lastName, String firstName, String email, String phone, String cardType, String companyName,
			String cardNumber, String corporateId, String loyaltyProgram, long membershipId, String loyaltyPoints, String loyaltyStatus);

	void authenticationFailed();

	void authenticationNetworkError();

	void forgotPasswordSuccess();

	void forgotPasswordError();
}
