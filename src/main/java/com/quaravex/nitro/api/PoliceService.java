package com.quaravex.nitro.api;

import ae.Call;

import ce.Body;
import ce.GET;
import ce.POST;
import ce.Query;

import java.util.HashMap;

import kd.ResponseBody;

public interface PoliceService {

    /**
     * The raw HashMap body is unchecked, and its entries are sent as given.
     */
    @POST("auth/token")
    Call<ResponseBody> postAuthToken(@Body HashMap body);

    @GET("appVersionCheck")
    Call<ResponseBody> checkAppVersion(
        @Query("identifier") String identifier, @Query("version") Integer version, @Query("osVersion") Integer osVersion
    );

}
