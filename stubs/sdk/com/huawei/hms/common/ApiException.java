package com.huawei.hms.common;

/**
 * Stand-in for Huawei Mobile Services (not served here): the error its calls throw.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
