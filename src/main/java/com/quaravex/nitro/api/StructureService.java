package com.quaravex.nitro.api;

import ae.Call;

import ce.GET;
import ce.Path;
import ce.Query;
import ce.QueryMap;

import java.util.HashMap;

import kd.ResponseBody;

public interface StructureService {

    /**
     * Name and params are marked encoded, so callers must percent-encode them first, unlike in the
     * overload below.
     */
    @GET("structure/{name}")
    Call<ResponseBody> structure(@Path(value = "name", encoded = true) String name, @Query("includeData") Boolean includeData, @QueryMap(encoded = true) HashMap<String, String> params);

    @GET("structure/{name}")
    Call<ResponseBody> structure(@Path(value = "name", encoded = false) String name, @Query("includeData") Boolean includeData);
}
