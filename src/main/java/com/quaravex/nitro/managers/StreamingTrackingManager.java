/*
 * Reports how long a stream was used to the gatewayVideos reportStreaming API, queuing reports
 * made while offline and sending them once connectivity returns. The singleton registers itself on
 * the event bus when built, and its connectivity handler replays the queue kept in
 * SettingsManager.streamingTrackingRecords. Each response removes its record from that stored list
 * and is only logged, so no result reaches the caller.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import android.content.Context;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StreamingTrackingManager {

    public static final String STREAMING_MAX_DURATION = "maxUsageDuration";
    public static final String STREAMING_TICKET_KEY = "ticket";
    public static final String STREAMING_USAGE_DURATION = "usageDuration";
    private static volatile StreamingTrackingManager sInstance;
    private List<HashMap<String, Object>> mTrackingRecordsQueue;

    private StreamingTrackingManager() {
        Utils.registerForEventBus(this);
    }

    /**
     * Only records with a non-empty ticket are sent; those without one stay in the stored list,
     * since only a response removes a record.
     */
    private void emptyTrackingRecordsQueue() {
        if (SettingsManager.getInstance().streamingTrackingRecords.value() == null || SettingsManager.getInstance().streamingTrackingRecords.value().isEmpty())
            return;

        for (HashMap<String, Object> trackingRecord : SettingsManager.getInstance().streamingTrackingRecords.value()) {
            if (TextUtils.isEmpty((String) trackingRecord.get(STREAMING_TICKET_KEY)))
                continue;
            performTrackingCall(trackingRecord);
        }
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    public static StreamingTrackingManager getInstance() {
        if (sInstance == null) {
            synchronized (StreamingTrackingManager.class) {
                if (sInstance == null) {
                    sInstance = new StreamingTrackingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The record is removed before the status is checked, so it leaves the stored list whether the
     * report succeeded or failed; for the logged reason the error object is preferred over the
     * result, and an empty string is used when both are null.
     */
    private static void handleTrackingResponse(final HashMap trackingRecord, final HashMap params,
                                        final Call call, final HashMap responseHeaders, final Object result,
                                        final Object error, final int httpStatusCode) {
        if(SettingsManager.getInstance().streamingTrackingRecords.value() != null)
            SettingsManager.getInstance().streamingTrackingRecords.value().remove(trackingRecord);

        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            LoggerManager.debug("Streaming reported successfully with usage duration of %s sec and max duration of %s sec", params.get(STREAMING_USAGE_DURATION), params.get(STREAMING_MAX_DURATION));
        } else {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.toString();
            } else if (result != null) {
                errorMessage = result.toString();
            }
            LoggerManager.debug("Failed to report Streaming with usage duration of %s sec and max duration of %s sec because %s",
                    params.get(STREAMING_USAGE_DURATION), params.get(STREAMING_MAX_DURATION), errorMessage);
        }
    }

    private void performTrackingCall(HashMap<String, Object> trackingRecord) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("date", Utils.getStandardCurrentDate(Locale.ENGLISH));
        params.put("realm", "app");
        params.put(STREAMING_USAGE_DURATION, trackingRecord.get(STREAMING_USAGE_DURATION));
        params.put(STREAMING_MAX_DURATION, trackingRecord.get(STREAMING_MAX_DURATION));
        params.put("offline", trackingRecord.get("offline"));
        params.put("type", "listened");
        params.put("partial", trackingRecord.get("partial"));

        // A ticket must be present, since toString is called on it. Tickets starting with d omit
        // the partial flag from the request.
        if (trackingRecord.get(STREAMING_TICKET_KEY).toString().startsWith("d")) {
            params.remove("partial");
        }

        APIManager.getInstance().performCall("gatewayVideos", "reportStreaming",
                (call, responseHeaders, result, error, httpStatusCode) -> handleTrackingResponse(trackingRecord, params, call, responseHeaders, result, error, httpStatusCode),
                trackingRecord.get(STREAMING_TICKET_KEY), params);
    }

    public void addTrackingRecord(HashMap<String, Object> trackingRecord) {
        // Both durations must be present and parse as integers, or toString or parseInt throws
        // before anything is sent.
        int maxDuration = Integer.parseInt(trackingRecord.get(STREAMING_MAX_DURATION).toString());

        // Records where either duration is 1 or less are dropped silently; for example max 300
        // with usage 1 is ignored, while max 300 with usage 45 is sent or queued.
        if (maxDuration > 1 && Integer.parseInt(trackingRecord.get(STREAMING_USAGE_DURATION).toString()) > 1) {

            if (Utils.isOnline()) {
                performTrackingCall(trackingRecord);
            } else {
                mTrackingRecordsQueue = SettingsManager.getInstance().streamingTrackingRecords.value() == null ? new ArrayList<HashMap<String, Object>>() : SettingsManager.getInstance().streamingTrackingRecords.value();
                // A missing partial flag counts as true, so only records explicitly marked not
                // partial are queued offline; the list is written back even when nothing was
                // added.
                boolean cacheTrackingRequest = !Utils.getBooleanValue(trackingRecord.get("partial"), true);

                if (cacheTrackingRequest) {
                    mTrackingRecordsQueue.add(trackingRecord);
                }
                SettingsManager.getInstance().streamingTrackingRecords.setValue(mTrackingRecordsQueue);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        // The queue is replayed only for connectivity_change events whose extra data reads as
        // true; any other or missing value defaults to false.
        if ("connectivity_change".equals(event.getEventType()) && Utils.getBooleanValue(event.getExtraData(), false)) {
            emptyTrackingRecordsQueue();
        }
    }
}
