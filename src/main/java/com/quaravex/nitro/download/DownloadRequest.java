/*
 * Describes one file download as a mutable bean and builds that bean from article metadata. Each
 * public factory and Builder.build packs its inputs into a string-keyed map and passes it to the
 * private createDownloadRequest. That method reads each known key, applies defaults (service type
 * "download", saved externally, NORMAL_DOWNLOAD notification) and sets the fields. Because the
 * factories and the Builder all put the full-URL key, their requests get service name
 * "downloadFileUsingDynamicURL" with the URL as the only param. equals and hashCode go by the
 * article id taken from the article map, so requests for the same article match.
 */
package com.quaravex.nitro.download;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.NotificationUtils;

import java.io.Serializable;
import java.util.HashMap;

public class DownloadRequest implements Serializable {

    /**
     * Keys of the map that the public factories and Builder hand to the private
     * createDownloadRequest, which reads each one and removes most of them after use.
     */
    private static final String ARTICLE_DATA_KEY = "articleData", CALL_BACK_KEY = "callBack";
    private static final String SERVICE_TYPE_KEY = "serviceType", SERVICE_NAME_KEY = "serviceName";
    private static final String FULL_URL_KEY = "fullURL", SAVED_EXTERNAL_KEY = "saveExternal";
    private static final String FILE_EXTENSION_KEY = "fileExtension", CONTENT_TYPE_KEY = "contentType";
    private static final String POST_DOWNLOAD_PROCESSOR_KEY = "postDownloadProcessor";
    private static final String DESTINATION_FILE_PATH_KEY = "destinationFilePath";

    private HashMap<String, Object> mArticleData;
    private APIManager.ApiManagerCallback mCallback;
    private NotificationUtils.NOTIFICATION_ID mNotification;
    private ContentType mContentType;
    private String mServiceType, mServiceName, mUrl, mNotificationTitle, destinationFilePath;
    private FileExtension mFileExtension;
    /**
     * mResume changes only through setResume; none of the factories touch it, so it starts false.
     */
    private boolean mResume, mSavedExternal;
    /**
     * Arguments for the service call: a one-element array holding the URL for the dynamic-URL
     * service, otherwise the map values left over after the factory's removals.
     */
    private Object[] mParams;
    private PostDownloadProcessor postDownloadProcessor;

    public enum DownloadError {
        NULL_GATEWAY_KEY,
        NULL_WALLET_ARTICLE_ID,
        NULL_DEVICE_ID
    }

    public enum FileExtension {
        APK,
        MP3,
        ZIP;

        /**
         * Gives the lower-case form of the constant, e.g. APK gives "apk"; the switch covers every
         * constant, so none of them reaches the final null.
         */
        @Override
        public String toString() {
            switch (this) {
                case APK:
                    return "apk";
                case MP3:
                    return "mp3";
                case ZIP:
                    return "zip";
            }
            return null;
        }
    }

    public enum DownloadOperation {
        START,
        PAUSE,
        RESUME,
        CANCEL
    }

    public enum ContentType {
        GAME,
        VIDEO
    }

    public DownloadRequest() {
    }

    /**
     * Instantiates a new Download request.
     *
     * @param articleData       the article data
     * @param callBack          the call back
     * @param notificationID    the notification id
     * @param notificationTitle the notification title
     * @param contentType       the content type of this request
     * @return the download request
     */
    public static DownloadRequest createDownloadRequest(HashMap<String, Object> articleData, APIManager.ApiManagerCallback callBack,
                                                        NotificationUtils.NOTIFICATION_ID notificationID, String notificationTitle, ContentType contentType) {
        // The URL comes from the article's "fullDeliveryUrl" entry and is later cast to String, so
        // that entry must be a String or absent; an absent entry still puts the key, with a null
        // value.
        HashMap<String, Object> data = new HashMap<>();
        Object url = articleData.get("fullDeliveryUrl");
        data.put(FULL_URL_KEY, url);
        data.put(CALL_BACK_KEY, callBack);
        data.put(ARTICLE_DATA_KEY, articleData);
        data.put(CONTENT_TYPE_KEY, contentType);

        // Only non-video content gets the APK extension; for VIDEO the key is never put, so the
        // extension stays null.
        if (!ContentType.VIDEO.equals(contentType))
            data.put(FILE_EXTENSION_KEY, FileExtension.APK);

        return createDownloadRequest(data, notificationID, notificationTitle);
    }

    @Override
    public boolean equals(Object o) {
        // Two requests are equal when their article ids match as strings, e.g. an Integer 42 and a
        // Long 42 both give "42"; with no article map the comparison falls back to Object
        // identity.
        if (o instanceof DownloadRequest) {
            DownloadRequest other = (DownloadRequest) o;
            if (getArticleId() == null)
                return super.equals(o);
            return getArticleId().equals(other.getArticleId());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same article-id string that equals compares, so equal requests get equal
        // hashes; a request with no article map uses the identity hash.
        String articleId = getArticleId();
        return articleId == null ? super.hashCode() : articleId.hashCode();
    }

    public HashMap<String, Object> getArticleData() {
        return mArticleData;
    }

    /**
     * Convenience method to get article id
     *
     * @return Article ID if one is found
     */
    public String getArticleId() {
        // A missing map gives null, but a map without an "id" entry gives the string "null" from
        // String.valueOf, so all such requests share that id and compare equal.
        if (mArticleData == null)
            return null;
        else
            return String.valueOf(mArticleData.get("id"));
    }

    public APIManager.ApiManagerCallback getCallback() {
        return mCallback;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getDestinationFilePath() {
        return destinationFilePath;
    }

    public FileExtension getFileExtension() {
        return mFileExtension;
    }

    public NotificationUtils.NOTIFICATION_ID getNotification() {
        return mNotification;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public Object[] getParams() {
        return mParams;
    }

    public PostDownloadProcessor getPostDownloadProcessor() {
        return postDownloadProcessor;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isResume() {
        return mResume;
    }

    public boolean isSavedExternal() {
        return mSavedExternal;
    }

    public void setArticleData(HashMap<String, Object> articleData) {
        mArticleData = articleData;
    }

    public void setCallback(APIManager.ApiManagerCallback callback) {
        mCallback = callback;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public void setDestinationFilePath(String destinationFilePath) {
        this.destinationFilePath = destinationFilePath;
    }

    public void setFileExtension(FileExtension fileExtension) {
        mFileExtension = fileExtension;
    }

    public void setNotification(NotificationUtils.NOTIFICATION_ID notificationID) {
        mNotification = notificationID;
    }

    public void setNotificationTitle(String notificationTitle) {
        mNotificationTitle = notificationTitle;
    }

    public void setParams(Object... params) {
        mParams = params;
    }

    public void setPostDownloadProcessor(PostDownloadProcessor postDownloadProcessor) {
        this.postDownloadProcessor = postDownloadProcessor;
    }

    public void setResume(boolean resume) {
        mResume = resume;
    }

    public void setSavedExternal(boolean savedExternal) {
        mSavedExternal = savedExternal;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Consumes the map built by a public factory or the Builder: reads each known key, removes the
     * ones it has used, fills in defaults and sets the matching fields. The removals matter for
     * the params step, where any values still in the map would become params for a service other
     * than the dynamic-URL one.
     */
    private static DownloadRequest createDownloadRequest(HashMap<String, Object> data,
                                                         NotificationUtils.NOTIFICATION_ID notificationID, String notificationTitle) {
        final DownloadRequest request = new DownloadRequest();
        request.setContentType((ContentType) data.get(CONTENT_TYPE_KEY));
        request.setFileExtension((FileExtension) data.get(FILE_EXTENSION_KEY));
        data.remove(FILE_EXTENSION_KEY);
        request.setArticleData((HashMap<String, Object>) data.get(ARTICLE_DATA_KEY));
        data.remove(ARTICLE_DATA_KEY);
        request.setCallback((APIManager.ApiManagerCallback) data.get(CALL_BACK_KEY));
        data.remove(CALL_BACK_KEY);
        // Service type stays "download" unless the map carries an override.
        String serviceType = "download";
        if (data.containsKey(SERVICE_TYPE_KEY)) {
            serviceType = ((String) data.get(SERVICE_TYPE_KEY));
            data.remove(SERVICE_TYPE_KEY);
        }
        request.setServiceType(serviceType);

        String serviceName = null;

        // containsKey is true even for a key mapped to null, so the full-URL key selects
        // "downloadFileUsingDynamicURL" even when the URL is null; an explicit service name takes
        // precedence.
        if (data.containsKey(SERVICE_NAME_KEY)) {
            serviceName = ((String) data.get(SERVICE_NAME_KEY));
            data.remove(SERVICE_NAME_KEY);
        } else if (data.containsKey(FULL_URL_KEY)) {
            String url = (String) data.get(FULL_URL_KEY);
            request.setUrl(url);
            data.remove(FULL_URL_KEY);
            serviceName = "downloadFileUsingDynamicURL";
        }
        request.setServiceName(serviceName);

        // A missing key means true; the Builder always puts its primitive boolean, so a built
        // request gets false unless setSavedExternal(true) was called, while factory requests get
        // true.
        if (data.containsKey(SAVED_EXTERNAL_KEY)) {
            request.setSavedExternal((Boolean) data.get(SAVED_EXTERNAL_KEY));
            data.remove(SAVED_EXTERNAL_KEY);
        } else {
            request.setSavedExternal(true);
        }

        // For the dynamic-URL service the URL is the single param; otherwise every value the
        // earlier steps did not remove, such as the content type, is passed on in HashMap
        // iteration order.
        if ("downloadFileUsingDynamicURL".equals(request.getServiceName()))
            request.setParams(request.getUrl());
        else if (data.values() != null && !data.values().isEmpty())
            request.setParams(data.values().toArray());

        // A null notification id, as from a Builder without setNotificationId, becomes
        // NORMAL_DOWNLOAD.
        if (notificationID == null) {
            notificationID = NotificationUtils.NOTIFICATION_ID.NORMAL_DOWNLOAD;
        }

        // The Builder puts these keys even when their values are null, so its requests get null
        // here rather than skipping the step; the static factories never put these keys.
        if (data.containsKey(POST_DOWNLOAD_PROCESSOR_KEY))
            request.setPostDownloadProcessor((PostDownloadProcessor) data.get(POST_DOWNLOAD_PROCESSOR_KEY));

        if (data.containsKey(DESTINATION_FILE_PATH_KEY))
            request.setDestinationFilePath((String) data.get(DESTINATION_FILE_PATH_KEY));

        request.setNotification(notificationID);
        request.setNotificationTitle(notificationTitle);
        return request;
    }

    /**
     * Shortest form: normal-download notification, no title, APK extension and no content type,
     * via the four-argument overload.
     */
    public static DownloadRequest createDownloadRequest(HashMap<String, Object> articleData,
                                                        APIManager.ApiManagerCallback callBack) {
        return createDownloadRequest(articleData, callBack, NotificationUtils.NOTIFICATION_ID.NORMAL_DOWNLOAD, null);
    }

    /**
     * Instantiates a new Download request.
     *
     * @param articleData       the article data
     * @param callBack          the call back
     * @param notificationID    the notification id
     * @param notificationTitle the notification title
     * @return the download request
     */
    public static DownloadRequest createDownloadRequest(HashMap<String, Object> articleData, APIManager.ApiManagerCallback callBack,
                                                        NotificationUtils.NOTIFICATION_ID notificationID, String notificationTitle) {

        // Unlike the content-type overload, this one always sets APK and puts no content type, so
        // getContentType returns null.
        HashMap<String, Object> data = new HashMap<>();
        Object url = articleData.get("fullDeliveryUrl");
        data.put(FULL_URL_KEY, url);
        data.put(CALL_BACK_KEY, callBack);
        data.put(ARTICLE_DATA_KEY, articleData);
        data.put(FILE_EXTENSION_KEY, FileExtension.APK);

        return createDownloadRequest(data, notificationID, notificationTitle);
    }

    /**
     * Collects optional settings and builds through the same private factory; unlike the static
     * factories it takes the URL from setFullDeliveryUrl rather than the article map, and its
     * extension has no APK default.
     */
    public static class Builder {

        private final HashMap<String, Object> articleData;
        private PostDownloadProcessor postDownloadProcessor;
        private APIManager.ApiManagerCallback apiManagerCallback;
        private FileExtension fileExtension;
        private String destinationFilePath;
        private boolean savedExternal;
        private String fullDeliveryUrl;
        private NotificationUtils.NOTIFICATION_ID notificationId;
        private String notificationTitle;

        public Builder(HashMap<String, Object> articleData) {
            this.articleData = articleData;
        }

        /**
         * Double-brace initialization: an anonymous HashMap subclass whose initializer reads the
         * fields through Builder.this. Every key is put, null or not, so all of the factory's
         * containsKey checks succeed.
         */
        private HashMap<String, Object> createDownloadRequestData(){
            HashMap<String, Object> map = new HashMap<String, Object>(){{
                put(ARTICLE_DATA_KEY, Builder.this.articleData);
                put(POST_DOWNLOAD_PROCESSOR_KEY, Builder.this.postDownloadProcessor);
                put(CALL_BACK_KEY, Builder.this.apiManagerCallback);
                put(FILE_EXTENSION_KEY, Builder.this.fileExtension);
                put(DESTINATION_FILE_PATH_KEY, Builder.this.destinationFilePath);
                put(SAVED_EXTERNAL_KEY, Builder.this.savedExternal);
                put(FULL_URL_KEY, Builder.this.fullDeliveryUrl);
            }};
            return map;
        }

        public DownloadRequest build(){
            // Reads the field values at call time into a fresh map, so build can run again after
            // more setters and give another request with the same article map.
            return DownloadRequest.createDownloadRequest(createDownloadRequestData(), notificationId, notificationTitle);
        }

        public Builder setDestinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder setFileExtension(FileExtension fileExtension) {
            this.fileExtension = fileExtension;
            return this;
        }

        public Builder setFullDeliveryUrl(String fullDeliveryUrl) {
            this.fullDeliveryUrl = fullDeliveryUrl;
            return this;
        }

        public Builder setNotificationId(NotificationUtils.NOTIFICATION_ID notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        public Builder setPostDownloadProcessor(PostDownloadProcessor postDownloadProcessor) {
            this.postDownloadProcessor = postDownloadProcessor;
            return this;
        }

        public Builder setResultCallback(APIManager.ApiManagerCallback apiManagerCallback) {
            this.apiManagerCallback = apiManagerCallback;
            return this;
        }

        public Builder setSavedExternal(boolean savedExternal) {
            this.savedExternal = savedExternal;
            return this;
        }
    }

}
