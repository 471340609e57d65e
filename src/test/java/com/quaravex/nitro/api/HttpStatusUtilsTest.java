/*
 * Plain JUnit checks with no Robolectric runner pin how HttpStatusUtils sorts codes: 200 and 204
 * succeed, 304 is neither success nor error, 404, 503 and -1 are errors, and 408 and 504 are
 * timeouts while 500 is not.
 */
package com.quaravex.nitro.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The status rules that every API call's success and error handling rests on. */
public class HttpStatusUtilsTest {

    @Test
    public void statusFamiliesAreClassified() {
        assertTrue(HttpStatusUtils.isSuccessStatus(200));
        assertTrue(HttpStatusUtils.isSuccessStatus(204));
        assertFalse(HttpStatusUtils.isSuccessStatus(304));
        assertFalse(HttpStatusUtils.isErrorStatus(304));
        assertTrue(HttpStatusUtils.isErrorStatus(404));
        assertTrue(HttpStatusUtils.isErrorStatus(503));
        assertTrue(HttpStatusUtils.isErrorStatus(-1));
        // Of the two non-HTTP values, only -1 counts as an error.
        assertFalse(HttpStatusUtils.isErrorStatus(0));
    }

    @Test
    public void aMissingBodyIsAnErrorAndTimeoutsAreKnown() {
        assertTrue(HttpStatusUtils.isErrorOrMissing(200, null));
        assertFalse(HttpStatusUtils.isErrorOrMissing(200, "body"));
        assertTrue(HttpStatusUtils.isTimeoutStatus(408));
        assertTrue(HttpStatusUtils.isTimeoutStatus(504));
        assertFalse(HttpStatusUtils.isTimeoutStatus(500));
    }
}
