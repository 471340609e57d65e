package com.quaravex.nitro.download;

import java.io.Serializable;

/**
 * Runs on a finished download. Kept inside the serializable DownloadRequest, so it must be
 * serializable too.
 */
public interface PostDownloadProcessor extends Serializable {
    void process(DownloadRequest downloadRequest);
}
