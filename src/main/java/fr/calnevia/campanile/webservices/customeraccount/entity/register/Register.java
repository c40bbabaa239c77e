package fr.calnevia.campanile.webservices.customeraccount.entity.register;

/**
 * Account change request of ModifyAccountActivity (built there, not sent yet).
 */
public class Register {

	public static class RegisterRequest {
	}
}
