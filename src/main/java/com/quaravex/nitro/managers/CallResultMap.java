/*
 * Holds one API call's outcome twice: as final fields, and as map entries keyed call,
 * responseHeaders, result, error and httpStatusCode; the UserManager is kept only as a field, not
 * in the map.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import java.util.HashMap;

class CallResultMap extends HashMap<String, Object> {
    public final UserManager userManager;
    public final Call call;
    public final HashMap responseHeaders;
    public final Object result;
    public final Object error;
    public final int httpStatusCode;

    public CallResultMap(UserManager userManager, Call call, HashMap responseHeaders, Object result, Object error, int httpStatusCode) {
        this.userManager = userManager;
        this.call = call;
        this.responseHeaders = responseHeaders;
        this.result = result;
        this.error = error;
        this.httpStatusCode = httpStatusCode;
        put("call", call);
        put("responseHeaders", responseHeaders);
        put("result", result);
        put("error", error);
        // Boxing the status lets it sit among the map's Object values; the map entries can still
        // be replaced with put while the final fields cannot.
        put("httpStatusCode", Integer.valueOf(httpStatusCode));
    }
}
