package com.quaravex.nitro.api;

/**
 * Helpers for classifying HTTP response status codes.
 */
public final class HttpStatusUtils {

    // -1 is treated as an error as well
    public static boolean isErrorStatus(int statusCode) {
        // Integer division gives the status family: 404/100 = 4 and 503/100 = 5, while -1/100 = 0
        // needs its own check.
        int family = statusCode / 100;
        return family == 4 || family == 5 || statusCode == -1;
    }

    public static boolean isErrorOrMissing(int statusCode, Object body) {
        return isErrorStatus(statusCode) || body == null;
    }

    public static boolean isSuccessStatus(int statusCode) {
        // Only 2xx counts, so a 3xx status is neither success nor error.
        return statusCode / 100 == 2;
    }

    public static boolean isTimeoutStatus(int statusCode) {
        return statusCode == 408 || statusCode == 504;
    }
}
