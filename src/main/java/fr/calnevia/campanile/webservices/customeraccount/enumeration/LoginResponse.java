package fr.calnevia.campanile.webservices.customeraccount.enumeration;

/**
 * Result of a login attempt; only these two outcomes exist.
 */
public enum LoginResponse {
    /**
     * Unknown user/password combination
     */
    Unknown,

    /**
     * Successfully authenticated
     */
    Authenticated
}
