/*
 * Retrofit interface that fetches a file from a full URL and sends a caller-given Range header for
 * partial downloads. @Streaming leaves the body unbuffered.
 */
package com.quaravex.nitro.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    String DOWNLOAD_SERVICE = "download";
    String DOWNLOAD_FILE_USING_DYNAMIC_URL = "downloadFileUsingDynamicURL";
    String RANGE = "Range";

    @GET
    @Streaming
    Call<ResponseBody> downloadFileUsingDynamicURL(@Url String fileUrl, @Header(RANGE) String byteRange);
}
