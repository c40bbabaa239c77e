/*
 * Failure kinds; WearMessageResponse parcels these by ordinal, so their order matters.
 */
package com.tallevik.campanile.common.model;

public enum Error {
    GPS_NOT_ACTIVATED,
    PERMISSION_NOT_ALLOWED,
    NETWORK_ERROR,
    NO_RESULT,
    PHONE_CONNECTION_ERROR,
    TIMEOUT,
    UNKNOWN
}
