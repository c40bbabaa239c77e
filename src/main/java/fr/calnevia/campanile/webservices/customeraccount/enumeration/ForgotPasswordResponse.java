package fr.calnevia.campanile.webservices.customeraccount.enumeration;

/**
 * Result of a forgot-password request; only these two outcomes exist.
 */
public enum ForgotPasswordResponse {
    /**
     * The password has been sent
     */
    PasswordSent,

    /**
     * The supplied email address is unkown
     */
    UnknownEmail
}
