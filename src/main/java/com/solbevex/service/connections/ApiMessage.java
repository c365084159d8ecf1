/*
 * Error kinds that dataApi reports to OnCallApiListener.onError.
 */
package com.solbevex.service.connections;

public enum ApiMessage {
    EMPTY_DATA,
    INTERNET,
    ERROR,
    ACTIVE,
    SELECT_CAR_MODEL,
    MANY_TO_MANY,
    UNAUTHENTICATED,
    UNEXPECTED_CODE;
}
